/*
 * Handles double taps on the preview by toggling the zoom between 1 and the scale that shows the
 * loaded image at its original size, then recentering it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

internal class NativeImagePreviewTapHandler(
    private val result: NativeImageLoadResult?,
    private val density: Density,
    private val containerSize: IntSize,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The toggle uses exact float equality. With originalScale 2.5, a scale of exactly 2.5
        // goes to 1, while any other scale, such as 1.7 after a pinch, goes to 2.5. If
        // originalScale is 1, a double tap leaves the scale at 1 and only resets the offsets.
        detectTapGestures(
            // Double tap switches between scale 1 and the original-size scale, and recenters.
            onDoubleTap = {
                val originalScale = overlayOriginalSizeScale(result, this@NativeImagePreviewTapHandler.density, containerSize)
                writeOverlayScale(
                    scale,
                    if (readOverlayScale(scale) == originalScale) 1f else originalScale,
                )
                writeOverlayOffsetX(offsetX, 0f)
                writeOverlayOffsetY(offsetY, 0f)
            },
        )
    }
}
