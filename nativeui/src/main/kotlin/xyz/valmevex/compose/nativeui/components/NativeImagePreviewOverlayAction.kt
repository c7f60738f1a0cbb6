/*
 * Applies one toolbar action to an image preview overlay by changing shared Compose state and
 * calling the host's callbacks. Prev and Next go through updateCurrent, which wraps the index,
 * resets the transform, and stores and reports the new index before the prev or next callback
 * runs. Zoom, rotate and original-size actions change only the scale, rotation and offset states.
 * Download runs in the given coroutine scope, and Close only calls onClose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * With three sources, next = -1 becomes 2 and next = 3 becomes 0. An empty list returns before
 * anything is reset or reported.
 */
private fun updateCurrent(
    srcList: List<String>,
    onUpdateCurrent: (Int) -> Unit,
    scale: MutableFloatState,
    rotate: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    dragging: MutableState<Boolean>,
    displayedCurrent: MutableIntState,
    next: Int,
) {
    if (srcList.isEmpty()) return
    // Wraps the index around the list in both directions.
    val index = ((next % srcList.size) + srcList.size) % srcList.size
    // The transform is reset before the index changes, so the newly shown image does not keep the
    // previous image's zoom, rotation or pan.
    overlayResetTransform(
        scale = scale,
        rotate = rotate,
        offsetX = offsetX,
        offsetY = offsetY,
        dragging = dragging,
    )
    // The local displayed index is set before the host is told about the change.
    displayedCurrent.intValue = index
    onUpdateCurrent(index)
}

internal fun nativeImagePreviewOverlayAction(
    onPreviewPrev: (() -> Unit)?,
    onPreviewNext: (() -> Unit)?,
    displayedSrc: String?,
    onClose: () -> Unit,
    displayedCurrent: MutableIntState,
    srcList: List<String>,
    onUpdateCurrent: (Int) -> Unit,
    scale: MutableFloatState,
    rotate: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    dragging: MutableState<Boolean>,
    result: NativeImageLoadResult?,
    density: Density,
    containerSize: IntSize,
    scope: CoroutineScope,
    action: NativeImageToolbarAction,
) {
    when (action) {
        NativeImageToolbarAction.Download -> {
            // The download starts only when a source is shown, and runs as a coroutine instead of
            // inside this handler.
            if (displayedSrc != null) {
                scope.launch {
                    nativeImageDownload(displayedSrc)
                }
            }
        }

        NativeImageToolbarAction.Prev -> {
            updateCurrent(
                srcList = srcList,
                onUpdateCurrent = onUpdateCurrent,
                scale = scale,
                rotate = rotate,
                offsetX = offsetX,
                offsetY = offsetY,
                dragging = dragging,
                displayedCurrent = displayedCurrent,
                next = displayedCurrent.intValue - 1,
            )
            // This callback runs even when an empty list left the index unchanged.
            onPreviewPrev?.invoke()
        }

        NativeImageToolbarAction.Next -> {
            updateCurrent(
                srcList = srcList,
                onUpdateCurrent = onUpdateCurrent,
                scale = scale,
                rotate = rotate,
                offsetX = offsetX,
                offsetY = offsetY,
                dragging = dragging,
                displayedCurrent = displayedCurrent,
                next = displayedCurrent.intValue + 1,
            )
            onPreviewNext?.invoke()
        }

        NativeImageToolbarAction.ResizeToOriginalSize -> {
            val originalSizeScale = overlayOriginalSizeScale(
                result = result,
                density = density,
                containerSize = containerSize,
            )
            // The offsets are zeroed so the image is centred at its original-size scale.
            scale.floatValue = originalSizeScale
            offsetX.floatValue = 0f
            offsetY.floatValue = 0f
        }

        // Rotation keeps adding up without wrapping, so four clockwise turns give 360 rather than
        // 0.
        NativeImageToolbarAction.RotateClockwise -> rotate.floatValue = rotate.floatValue + 90f
        NativeImageToolbarAction.RotateCounterclockwise -> rotate.floatValue = rotate.floatValue - 90f

        NativeImageToolbarAction.Close -> {
            onClose()
        }

        NativeImageToolbarAction.ZoomOut,
        NativeImageToolbarAction.ZoomIn,
        -> {
            // Zooming in from 1.0 gives 1.5, capped by overlayMaxScale. Zooming out from 0.6 gives
            // 0.4, which is raised to the 0.5 floor.
            val nextScale = if (action == NativeImageToolbarAction.ZoomIn) {
                (scale.floatValue * 1.5f).coerceAtMost(overlayMaxScale(result, density, containerSize))
            } else {
                (scale.floatValue / 1.5f).coerceAtLeast(0.5f)
            }
            if (action == NativeImageToolbarAction.ZoomOut) {
                // Zooming out can leave the image outside the allowed bounds, so the offset is pulled back in.
                val (nextOffsetX, nextOffsetY) = overlayNormalizeOffsetForScale(
                    result,
                    density,
                    containerSize,
                    offsetX,
                    offsetY,
                    nextScale,
                )
                scale.floatValue = nextScale
                offsetX.floatValue = nextOffsetX
                offsetY.floatValue = nextOffsetY
            } else {
                // Zooming in leaves the offsets unchanged.
                scale.floatValue = nextScale
            }
        }
    }
}
