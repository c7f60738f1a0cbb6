/*
 * Cleanup for a scrollbar thumb effect that clears the pending drag request, then reports dragging
 * as inactive.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class NativeLazyVerticalScrollbarThumbDisposer(
    private val dragRequest: NativeLazyScrollbarDragRequest,
    private val currentOnDragActiveChange: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        dragRequest.clear()
        // The State is read at dispose time, so the newest callback receives false.
        currentOnDragActiveChange.value.invoke(false)
    }
}
