package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

internal class NativeImagePreviewDragHandler(
    private val draggingDelegate: MutableState<Boolean>,
    private val scaleDelegate: MutableFloatState,
    private val result: NativeImageLoadResult?,
    private val density: Density,
    private val containerSize: IntSize,
    private val offsetXDelegate: MutableFloatState,
    private val offsetYDelegate: MutableFloatState,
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
                writeOverlayDragging(draggingDelegate, true)
            },
            onDragEnd = {
                writeOverlayDragging(draggingDelegate, false)
                val (nextOffsetX, nextOffsetY) = overlayNormalizeOffsetForScale(
                    result = result,
                    density = this@NativeImagePreviewDragHandler.density,
                    containerSize = containerSize,
                    offsetX = offsetXDelegate,
                    offsetY = offsetYDelegate,
                    targetScale = readOverlayScale(scaleDelegate),
                )
                writeOverlayOffsetX(offsetXDelegate, nextOffsetX)
                writeOverlayOffsetY(offsetYDelegate, nextOffsetY)
            },
            onDragCancel = {
                writeOverlayDragging(draggingDelegate, false)
                val (nextOffsetX, nextOffsetY) = overlayNormalizeOffsetForScale(
                    result = result,
                    density = this@NativeImagePreviewDragHandler.density,
                    containerSize = containerSize,
                    offsetX = offsetXDelegate,
                    offsetY = offsetYDelegate,
                    targetScale = readOverlayScale(scaleDelegate),
                )
                writeOverlayOffsetX(offsetXDelegate, nextOffsetX)
                writeOverlayOffsetY(offsetYDelegate, nextOffsetY)
            },
            onDrag = { change, dragAmount ->
                change.consume()
                val nextOffsetX = readOverlayOffsetX(offsetXDelegate) + dragAmount.x
                val nextOffsetY = readOverlayOffsetY(offsetYDelegate) + dragAmount.y
                writeOverlayOffsetX(offsetXDelegate, nextOffsetX)
                writeOverlayOffsetY(offsetYDelegate, nextOffsetY)
            },
        )
    }
}
