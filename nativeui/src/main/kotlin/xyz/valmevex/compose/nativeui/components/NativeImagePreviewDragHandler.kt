/*
 * Turns drag gestures on a preview image into pan offsets kept in shared Compose state. All reads
 * and writes go through the overlay read and write helpers rather than touching the state holders
 * directly. A drag start raises the dragging flag. Each move adds the pointer delta to both
 * offsets and marks the change consumed. End or cancel lowers the flag and replaces both offsets
 * with the pair that overlayNormalizeOffsetForScale returns for the scale at that moment.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * The result, density and container size are plain vals captured when the handler is built, so a
 * new size or image only takes effect through a new instance. The state holders are read fresh on
 * each event. For example, offsets of (10, 10) and a drag delta of (5, -3) give (15, 7) before any
 * normalization.
 */
internal class NativeImagePreviewDragHandler(
    private val dragging: MutableState<Boolean>,
    private val scale: MutableFloatState,
    private val result: NativeImageLoadResult?,
    private val density: Density,
    private val containerSize: IntSize,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : PointerInputEventHandler {
    /**
     * The offset follows the finger without limits during a drag. It is only brought back into
     * range for the current scale at end or cancel.
     */
    override suspend fun PointerInputScope.invoke() {
        // Cancel repeats the end logic. Without it, an interrupted drag would leave dragging stuck
        // true and the image out of range.
        detectDragGestures(
            onDragStart = {
                writeOverlayDragging(dragging, true)
            },
            onDragEnd = {
                writeOverlayDragging(dragging, false)
                val (nextOffsetX, nextOffsetY) = overlayNormalizeOffsetForScale(
                    result = result,
                    density = this@NativeImagePreviewDragHandler.density,
                    containerSize = containerSize,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    targetScale = readOverlayScale(scale),
                )
                writeOverlayOffsetX(offsetX, nextOffsetX)
                writeOverlayOffsetY(offsetY, nextOffsetY)
            },
            onDragCancel = {
                writeOverlayDragging(dragging, false)
                val (nextOffsetX, nextOffsetY) = overlayNormalizeOffsetForScale(
                    result = result,
                    density = this@NativeImagePreviewDragHandler.density,
                    containerSize = containerSize,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    targetScale = readOverlayScale(scale),
                )
                writeOverlayOffsetX(offsetX, nextOffsetX)
                writeOverlayOffsetY(offsetY, nextOffsetY)
            },
            onDrag = { change, dragAmount ->
                change.consume()
                val nextOffsetX = readOverlayOffsetX(offsetX) + dragAmount.x
                val nextOffsetY = readOverlayOffsetY(offsetY) + dragAmount.y
                writeOverlayOffsetX(offsetX, nextOffsetX)
                writeOverlayOffsetY(offsetY, nextOffsetY)
            },
        )
    }
}
