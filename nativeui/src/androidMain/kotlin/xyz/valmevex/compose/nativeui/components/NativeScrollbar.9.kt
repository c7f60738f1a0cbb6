/*
 * Keeps a scrollbar container's shared Compose state and lays out its scrolled content and its
 * vertical and horizontal thumbs. Layout callbacks store the container's pixel size and the
 * viewport's window bounds, and pointer callbacks switch the hover flag. Each thumb reads the
 * stored container size during composition and passes down a callback that writes the drag flag
 * through setThumbDragging. The thumbs are extensions of AnimatedVisibilityScope, so they can only
 * be called from inside an animated-visibility content block.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import xyz.valmevex.compose.nativeui.theme.NativeScrollbarTokens

private fun isHovered(hovered: MutableState<Boolean>) = hovered.value

private fun setHovered(hovered: MutableState<Boolean>, value: Boolean) {
    hovered.value = value
}

private fun getContainerWidth(containerWidth: MutableState<Int>) = containerWidth.value

private fun setContainerWidth(containerWidth: MutableState<Int>, value: Int) {
    containerWidth.value = value
}

private fun getContainerHeight(containerHeight: MutableState<Int>) = containerHeight.value

private fun setContainerHeight(containerHeight: MutableState<Int>, value: Int) {
    containerHeight.value = value
}

private fun getViewportBounds(viewportBounds: MutableState<Rect>) = viewportBounds.value

private fun setViewportBounds(viewportBounds: MutableState<Rect>, value: Rect) {
    viewportBounds.value = value
}

private fun isThumbDragging(thumbDragging: MutableState<Boolean>) = thumbDragging.value

private fun onViewportPositioned(
    viewportBounds: MutableState<Rect>,
    coordinates: LayoutCoordinates,
) {
    // Bounds are taken in window coordinates, not relative to the parent, so the stored Rect stays
    // comparable with other window-space positions.
    setViewportBounds(viewportBounds, coordinates.boundsInWindow())
}

private fun onContainerSizeChanged(
    containerWidth: MutableState<Int>,
    containerHeight: MutableState<Int>,
    size: IntSize,
) {
    // Both dimensions come from the same IntSize in pixels, so width and height are always updated
    // together.
    setContainerWidth(containerWidth, size.width)
    setContainerHeight(containerHeight, size.height)
}

/**
 * The scope and event are accepted only to fit a pointer-handler signature. Hovering is tracked as
 * a plain flag, with no position recorded.
 */
private fun onHoverEnter(
    hovered: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") scope: AwaitPointerEventScope,
    @Suppress("UNUSED_PARAMETER") event: PointerEvent,
) {
    setHovered(hovered, true)
}

private fun onHoverExit(
    hovered: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") scope: AwaitPointerEventScope,
    @Suppress("UNUSED_PARAMETER") event: PointerEvent,
) {
    setHovered(hovered, false)
}

private fun onVerticalThumbDragActiveChange(thumbDragging: MutableState<Boolean>, active: Boolean) {
    setThumbDragging(thumbDragging, active)
}

private fun onHorizontalThumbDragActiveChange(
    thumbDragging: MutableState<Boolean>,
    active: Boolean,
) {
    setThumbDragging(thumbDragging, active)
}

@Composable
private fun NativeScrollbarContent(
    scrollModifier: Modifier,
    contentPadding: Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // The padding follows scrollModifier in the chain, so it sits inside whatever that modifier
    // sets up and counts as part of the content.
    Box(
        modifier = scrollModifier.padding(contentPadding),
        content = content,
    )
}

@Composable
private fun AnimatedVisibilityScope.NativeScrollbarVerticalThumb(
    state: NativeScrollbarState,
    resolvedVerticalSize: Dp,
    resolvedVerticalHitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    inverted: Boolean,
    containerHeight: MutableState<Int>,
    thumbDragging: MutableState<Boolean>,
) {
    // The remember call has no keys, so the lambda keeps the thumbDragging state passed on first
    // composition, even if a different one is passed later.
    val onDragActiveChange = remember {
        { active: Boolean -> onVerticalThumbDragActiveChange(thumbDragging, active) }
    }
    // The container height is read here during composition, so a size change from
    // onContainerSizeChanged recomposes this thumb.
    NativeVerticalScrollbarThumb(
        state.verticalScrollState,
        getContainerHeight(containerHeight),
        resolvedVerticalSize,
        resolvedVerticalHitSize,
        yPlacement,
        inverted,
        onDragActiveChange,
    )
}

@Composable
private fun AnimatedVisibilityScope.NativeScrollbarHorizontalThumb(
    state: NativeScrollbarState,
    size: Dp,
    tokens: NativeScrollbarTokens,
    inverted: Boolean,
    containerWidth: MutableState<Int>,
    thumbDragging: MutableState<Boolean>,
) {
    // Falls back to the token height when no explicit size is given.
    val fallback = remember(tokens) { { tokens.height } }
    // An unspecified size takes the token height instead. For example, Dp.Unspecified with
    // tokens.height of 6.dp gives 6.dp, while an explicit 12.dp stays 12.dp.
    val resolvedSize = size.takeOrElse(fallback)
    val onDragActiveChange = remember {
        { active: Boolean -> onHorizontalThumbDragActiveChange(thumbDragging, active) }
    }
    // Unlike the vertical thumb, no separate hit size or placement is passed here.
    NativeHorizontalScrollbarThumb(
        state = state.horizontalScrollState,
        containerWidth = getContainerWidth(containerWidth),
        size = resolvedSize,
        inverted = inverted,
        onDragActiveChange = onDragActiveChange,
    )
}
