/*
 * When the effect leaves composition, reports the custom entry as not hovered through
 * reportRenderHover, passing the same hover-delta callback and reported-hover flag that the entry
 * uses while it is shown.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class NativeDropdownRenderHoverDisposable(
    private val onHoverDelta: (Int) -> Unit,
    private val renderHoverReported: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        reportRenderHover(
            onHoverDelta = onHoverDelta,
            renderHoverReported = renderHoverReported,
            hovered = false,
        )
    }
}
