/*
 * Ends a scrollbar thumb drag when its effect is disposed, clearing the request before reporting
 * inactivity.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/**
 * 销毁时清除拖动请求并报告拖动结束。
 */
private class NativeLazyScrollbarThumbDisposer(
    private val dragRequest: NativeLazyScrollbarDragRequest,
    private val onDragActiveChangeState: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        dragRequest.clear()
        // Reads the callback from state at dispose time, so the newest callback runs, not one
        // captured earlier.
        onDragActiveChangeState.value.invoke(false)
    }
}
