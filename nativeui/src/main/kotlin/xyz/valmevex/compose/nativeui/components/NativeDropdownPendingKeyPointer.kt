/*
 * Stores the pointer's key as pending before calling onPointerInteraction, so that listener
 * already sees the new key.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class NativeDropdownPendingKeyPointer(
    private val onPointerInteraction: () -> Unit,
    private val pendingKey: MutableState<Any?>,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        pendingKey.value = it
        onPointerInteraction()
    }
}
