/*
 * Turns mouse-wheel input over an image preview into zoom steps and draws the dimmed backdrop that
 * dismisses the preview. The pointer handler reads the vertical scroll of the event and passes a
 * ZoomIn or ZoomOut toolbar action to nativeImagePreviewOverlayAction. It forwards the shared
 * preview state (scale, rotation, offsets, dragging flag, current index) untouched, so that
 * function alone changes it. The scrim is a full-size Box whose click invokes onClose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope

/**
 * Processor to map scroll events to zoom actions; every change of the event is consumed.
 */
internal fun handlePreviewPointerEvent(
    onPreviewPrev: () -> Unit,
    onPreviewNext: () -> Unit,
    displayedSrc: String,
    onClose: () -> Unit,
    displayedCurrent: MutableIntState,
    srcList: List<String>,
    onUpdateCurrent: (Int) -> Unit,
    scale: MutableFloatState,
    rotate: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    dragging: MutableState<Boolean>,
    result: NativeImageLoadResult,
    density: Density,
    containerSize: IntSize,
    scope: CoroutineScope,
    pointerScope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // Only the first change is read. With no changes, or a null scroll delta, deltaY becomes 0f,
    // so neither branch runs.
    val change = event.changes.firstOrNull()
    val deltaY = change?.scrollDelta?.y ?: 0f

    // The sign picks the action: deltaY of -1f gives ZoomIn and 1f gives ZoomOut.
    if (deltaY < 0) {
        // Each event yields exactly one zoom step whatever its size, so -0.1f and -5f both trigger
        // a single ZoomIn.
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
    } else if (deltaY > 0) {
        // A positive delta gives one ZoomOut step with the same forwarded state as the ZoomIn
        // branch.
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
    }

    // This runs after either branch and also when deltaY is 0f, so scroll events are consumed even
    // when no zoom happens.
    event.changes.forEach { it.consume() }
}

// Translucent scrim behind the preview; tapping it closes the preview.
@Composable
internal fun AnimatedVisibilityScope.previewCloseScrim(
    onClose: () -> Unit,
) {
    // The remembered interaction source keeps one instance across recompositions. With indication
    // = null, a tap gives no visual feedback.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.3f))
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClose,
        ))
}
