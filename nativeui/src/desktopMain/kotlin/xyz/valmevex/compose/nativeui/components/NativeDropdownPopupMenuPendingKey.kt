/*
 * Wraps pendingKey as a one-argument callback that hands each received value to the pending-key
 * setter helper.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class NativeDropdownPopupMenuPendingKey(
    private val pendingKey: MutableState<Any?>
) : Function1<Any?, Unit> {
    override fun invoke(it: Any?) {
        `NativeDropdownPopupMenu_Epmcelc$lambda$18`(pendingKey, it)
    }
}
