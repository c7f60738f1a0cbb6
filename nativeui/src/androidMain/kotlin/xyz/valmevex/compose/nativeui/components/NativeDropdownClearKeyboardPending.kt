/*
 * Adapts the keyboardPendingPath state into a no-argument callback that calls clearKeyboardPending
 * with it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class NativeDropdownClearKeyboardPending(
    private val keyboardPendingPath: MutableState<List<Any>>,
) : () -> Unit {
    override fun invoke() = clearKeyboardPending(keyboardPendingPath)
}
