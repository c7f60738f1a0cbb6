/*
 * Draws a thin strip on the drawer edge that faces the content, and dragging the strip resizes the
 * drawer. Each drag delta is converted from pixels to Dp and added to a local running size. That
 * size goes to onUpdateWidth or onUpdateHeight, and the value the callback returns becomes the new
 * running size. While no drag is active, the running size follows currentWidth and currentHeight.
 * The strip's background fades in after a hover of 300 ms, or at once while dragging.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush.Companion.linearGradient
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.awt.Cursor
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeDrawerTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Used by the background colour tween below, starting slowly and settling gently at the end.
 */
private val NativeDrawerEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun BoxScope.NativeDrawerResizeTrigger(
    placement: NativeDrawerPlacement,
    currentWidth: Dp,
    currentHeight: Dp,
    onUpdateWidth: (Dp) -> Dp,
    onUpdateHeight: (Dp) -> Dp
) {
    val density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.drawer
    val interaction = remember { MutableInteractionSource() }
    val isInteractionHovered by interaction.collectIsHoveredAsState()
    // Becomes true only after the pointer has hovered for 300 ms, or at once while a drag is
    // active.
    var isDelayedHovered by remember { mutableStateOf(false) }
    var isDragging by remember { mutableStateOf(false) }
    // Holds the size during a drag, so each delta builds on the last accepted value instead of
    // waiting for recomposition to pass in a new currentWidth.
    var runtimeWidth by remember { mutableStateOf(currentWidth) }
    var runtimeHeight by remember { mutableStateOf(currentHeight) }
    // Needed because pointerInput is keyed only on placement, so onDragStart would otherwise read
    // the size captured when the gesture detector started.
    val actualWidth by rememberUpdatedState(currentWidth)
    val actualHeight by rememberUpdatedState(currentHeight)

    // isDragging is a key, so ending a drag re-syncs the running size to whatever size the parent
    // finally settled on.
    LaunchedEffect(currentWidth, currentHeight, isDragging) {
        if (!isDragging) {
            runtimeWidth = currentWidth
            runtimeHeight = currentHeight
        }
    }

    // A change of either key cancels this effect and restarts it, which also cancels any pending
    // delay.
    LaunchedEffect(isInteractionHovered, isDragging) {
        if (!isInteractionHovered && !isDragging) {
            isDelayedHovered = false
        } else {
            // Example: the pointer enters at 0 ms and leaves at 200 ms. The effect restarts before
            // the delay ends, so the flag stays false and the strip never highlights.
            if (!isDragging) delay(300)
            isDelayedHovered = true
        }
    }

    val isActive = isDragging || isDelayedHovered
    val bgColor by animateColorAsState(
        targetValue = if (isActive) tokens.resizableTriggerColorHover else Color.Transparent,
        animationSpec = tween(300, easing = NativeDrawerEasing),
        label = "nativeDrawerResizeTriggerColor"
    )

    // Horizontal placements get the east-west resize cursor and vertical ones get the north-south
    // cursor, both taken from AWT.
    val cursor = if (placement.isHorizontal()) Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) else Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)

    val resizeModifier = Modifier
        .hoverable(interaction)
        .pointerHoverIcon(PointerIcon(cursor))
        .pointerInput(placement) {
            // The detector restarts whenever placement changes, because placement is the
            // pointerInput key.
            detectDragGestures(
                onDragStart = {
                    isDragging = true
                    runtimeWidth = actualWidth
                    runtimeHeight = actualHeight
                },
                onDragEnd = { isDragging = false },
                onDragCancel = { isDragging = false },
                onDrag = { change, dragAmount ->
                    change.consume()
                    if (placement.isHorizontal()) {
                        val dragDp = with(density) { dragAmount.x.toDp() }
                        val nextWidth = when (placement) {
                            // A right drawer grows when dragged left. Example: at a width of
                            // 300dp, a drag of -20dp requests 320dp.
                            NativeDrawerPlacement.Right -> runtimeWidth - dragDp
                            NativeDrawerPlacement.Left -> runtimeWidth + dragDp
                            else -> runtimeWidth
                        }

                        // Storing the callback's result means that if the callback clamps the
                        // size, later deltas continue from the clamped value.
                        runtimeWidth = onUpdateWidth(nextWidth)
                    } else {
                        // Vertical placements use the y delta in the same way.
                        val dragDp = with(density) { dragAmount.y.toDp() }
                        val nextHeight = when (placement) {
                            // A bottom drawer grows when dragged up. Example: at 200dp, a drag of
                            // -15dp requests 215dp.
                            NativeDrawerPlacement.Bottom -> runtimeHeight - dragDp
                            NativeDrawerPlacement.Top -> runtimeHeight + dragDp
                            else -> runtimeHeight
                        }

                        runtimeHeight = onUpdateHeight(nextHeight)
                    }
                }
            )
        }
        .background(bgColor)

    // The trigger sits on the drawer edge that faces the content
    when (placement) {
        // A right drawer's content lies to its start side, so the strip aligns to the start edge
        // and is shifted outward.
        NativeDrawerPlacement.Right -> Box(
            modifier = resizeModifier
                .align(Alignment.CenterStart)
                .offset(x = -NativeDrawerResizeTriggerOffset)
                .width(NativeDrawerResizeTriggerSize)
                .fillMaxHeight()
        )

        NativeDrawerPlacement.Left -> Box(
            modifier = resizeModifier
                .align(Alignment.CenterEnd)
                .offset(x = NativeDrawerResizeTriggerOffset)
                .width(NativeDrawerResizeTriggerSize)
                .fillMaxHeight()
        )

        NativeDrawerPlacement.Top -> Box(
            modifier = resizeModifier
                .align(Alignment.BottomCenter)
                .offset(y = NativeDrawerResizeTriggerOffset)
                .fillMaxWidth()
                .height(NativeDrawerResizeTriggerSize)
        )

        NativeDrawerPlacement.Bottom -> Box(
            modifier = resizeModifier
                .align(Alignment.TopCenter)
                .offset(y = -NativeDrawerResizeTriggerOffset)
                .fillMaxWidth()
                .height(NativeDrawerResizeTriggerSize)
        )
    }
}
