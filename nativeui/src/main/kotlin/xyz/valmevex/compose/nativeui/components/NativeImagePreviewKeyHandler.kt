/*
 * Turns key presses in the image preview into preview actions. Escape closes the preview, Left and
 * Right step through the images, Up and Down zoom, and Space is swallowed. Each navigation or zoom
 * key passes the same captured preview state to nativeImagePreviewOverlayAction, changing only the
 * NativeImageToolbarAction. That one function therefore decides what each key does to the index,
 * scale, rotation and offsets. An instance is used as a plain (KeyEvent) -> Boolean callback.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the mutable state objects rather than their current values, so changes made through
 * nativeImagePreviewOverlayAction land in the states the caller owns. displayedSrc, result,
 * density and containerSize are plain values fixed at construction, so an older handler keeps
 * using the values it was built with.
 */
internal class NativeImagePreviewKeyHandler(
    private val onClose: () -> Unit,
    private val srcList: List<String>,
    private val onPreviewPrev: () -> Unit,
    private val onPreviewNext: () -> Unit,
    private val displayedSrc: String,
    private val displayedCurrent: MutableIntState,
    private val onUpdateCurrent: (Int) -> Unit,
    private val scale: MutableFloatState,
    private val rotate: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
    private val dragging: MutableState<Boolean>,
    private val result: NativeImageLoadResult?,
    private val density: Density,
    private val containerSize: IntSize,
    private val scope: CoroutineScope,
) : (KeyEvent) -> Boolean {
    /**
     * Returns true when the preview handled the key and false to leave the event to other
     * handlers.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is acted on, so releasing a key does nothing and each press triggers its
        // action once rather than also on key-up.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Escape -> {
                onClose()
                true
            }

            Key.DirectionLeft -> {
                // With one image or none there is nothing to step to, so no action runs.
                if (srcList.size > 1) {
                    nativeImagePreviewOverlayAction(
                        onPreviewPrev = onPreviewPrev,
                        onPreviewNext = onPreviewNext,
                        displayedSrc = displayedSrc,
                        onClose = onClose,
                        displayedCurrent = displayedCurrent,
                        srcList = srcList,
                        onUpdateCurrent = onUpdateCurrent,
                        scale = scale,
                        rotate = rotate,
                        offsetX = offsetX,
                        offsetY = offsetY,
                        dragging = dragging,
                        result = result,
                        density = density,
                        containerSize = containerSize,
                        scope = scope,
                        action = NativeImageToolbarAction.Prev,
                    )
                }
                // The arrow is still reported as handled when no step happened, so it does not
                // reach other handlers.
                true
            }

            // Space is claimed without any action, so it never reaches handlers outside the
            // preview.
            Key.Spacebar -> true

            Key.DirectionRight -> {
                if (srcList.size > 1) {
                    nativeImagePreviewOverlayAction(
                        onPreviewPrev = onPreviewPrev,
                        onPreviewNext = onPreviewNext,
                        displayedSrc = displayedSrc,
                        onClose = onClose,
                        displayedCurrent = displayedCurrent,
                        srcList = srcList,
                        onUpdateCurrent = onUpdateCurrent,
                        scale = scale,
                        rotate = rotate,
                        offsetX = offsetX,
                        offsetY = offsetY,
                        dragging = dragging,
                        result = result,
                        density = density,
                        containerSize = containerSize,
                        scope = scope,
                        action = NativeImageToolbarAction.Next,
                    )
                }
                true
            }

            Key.DirectionUp -> {
                // Up and Down are not gated on the list size, because zooming applies even when
                // only one image is shown.
                nativeImagePreviewOverlayAction(
                    onPreviewPrev = onPreviewPrev,
                    onPreviewNext = onPreviewNext,
                    displayedSrc = displayedSrc,
                    onClose = onClose,
                    displayedCurrent = displayedCurrent,
                    srcList = srcList,
                    onUpdateCurrent = onUpdateCurrent,
                    scale = scale,
                    rotate = rotate,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    dragging = dragging,
                    result = result,
                    density = density,
                    containerSize = containerSize,
                    scope = scope,
                    action = NativeImageToolbarAction.ZoomIn,
                )
                true
            }

            Key.DirectionDown -> {
                nativeImagePreviewOverlayAction(
                    onPreviewPrev = onPreviewPrev,
                    onPreviewNext = onPreviewNext,
                    displayedSrc = displayedSrc,
                    onClose = onClose,
                    displayedCurrent = displayedCurrent,
                    srcList = srcList,
                    onUpdateCurrent = onUpdateCurrent,
                    scale = scale,
                    rotate = rotate,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    dragging = dragging,
                    result = result,
                    density = density,
                    containerSize = containerSize,
                    scope = scope,
                    action = NativeImageToolbarAction.ZoomOut,
                )
                true
            }

            else -> false
        }
    }
}
