/*
 * Helpers for the line, segment and card tab variants that read and write Compose state holders,
 * react to pointer input and record layout sizes. Most are one-line getters and setters over a
 * State or MutableState passed in by the caller, so the caller owns all the state. Layout
 * callbacks turn a measured IntSize into a Float width. Hover handlers write the hovered index
 * and, under the Hover trigger, ask for a selection change. The scroll handler turns wheel input
 * into horizontal scrolling of the tab row.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.IntSize

/**
 * Each of these one-line readers returns the state's current value, so calling one during
 * composition subscribes the caller to that state.
 */
private fun tabAddButtonHovered(hovered: State<Boolean>): Boolean = hovered.value

private fun tabAddButtonBackground(background: State<Color>): Color = background.value

private fun tabAddButtonBorder(border: State<Color>): Color = border.value

private fun tabAddButtonForeground(foreground: State<Color>): Color = foreground.value

/** Renders a horizontal tabs prefix builder slot. */
@Composable
private fun HorizontalTabsPrefix(prefix: @Composable () -> Unit) {
    prefix()
}

/** Renders a horizontal tabs suffix builder slot. */
@Composable
private fun HorizontalTabsSuffix(suffix: @Composable () -> Unit) {
    suffix()
}

private fun lineTabsViewportWidth(viewportWidth: MutableState<Float>): Float = viewportWidth.value

private fun setLineTabsViewportWidth(
    viewportWidth: MutableState<Float>,
    value: Float,
) {
    viewportWidth.value = value
}

private fun lineTabsHoverIndex(hoverIndex: MutableState<Int?>): Int? = hoverIndex.value

private fun setLineTabsHoverIndex(
    hoverIndex: MutableState<Int?>,
    value: Int?,
) {
    hoverIndex.value = value
}

private fun lineTabsReplayIndicator(replayIndicator: MutableState<Boolean>): Boolean = replayIndicator.value

private fun setLineTabsReplayIndicator(
    replayIndicator: MutableState<Boolean>,
    value: Boolean,
) {
    replayIndicator.value = value
}

private fun lineTabsSelectedLeft(selectedLeft: State<Float>): Float = selectedLeft.value

private fun lineTabsSelectedWidth(selectedWidth: State<Float>): Float = selectedWidth.value

private fun lineTabsHoverExit(
    hoverIndex: MutableState<Int?>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // Sets the hover index to null, meaning no tab is hovered, whichever tab the pointer left.
    setLineTabsHoverIndex(hoverIndex, null)
}

private fun lineTabsViewportChanged(
    viewportWidth: MutableState<Float>,
    size: IntSize,
) {
    // Only the width is kept, converted from integer pixels to Float, so a change in height alone
    // writes the same width again.
    setLineTabsViewportWidth(viewportWidth, size.width.toFloat())
}

/** Turns vertical wheel scrolling into horizontal scrolling of the tab row. */
private fun lineTabsScrollOnPointer(
    useFlexJustify: Boolean,
    scrollState: ScrollState,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // With flex justification the wheel event is not consumed, so it stays available to other
    // handlers.
    if (useFlexJustify) return
    // Only the first change's vertical wheel delta is read; with no changes, or a horizontal-only
    // scroll, the delta is 0 and nothing happens.
    val delta = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
    if (delta != 0f) {
        // Each wheel unit becomes 56 pixels of horizontal offset, so a delta of -2 scrolls by
        // -112. dispatchRawDelta applies it at once, without animation.
        scrollState.dispatchRawDelta(delta * 56f)
        // Consuming every change keeps enclosing scrollables from also reacting to the same wheel
        // event.
        event.changes.forEach { it.consume() }
    }
}

private fun lineTabsTextColor(textColor: State<Color>): Color = textColor.value

private fun recordLineTabTrack(
    tracks: SnapshotStateMap<Int, NativeTabTrack>,
    index: Int,
    coordinates: LayoutCoordinates,
) {
    // The position is relative to the parent layout, so all stored tracks share the tab row's
    // coordinate space.
    val position = coordinates.positionInParent()
    // Overwrites any earlier entry for this index. Because this is a SnapshotStateMap, readers of
    // tracks see the update.
    tracks[index] =
        NativeTabTrack(
            position.x,
            coordinates.size.width.toFloat(),
        )
}

private fun lineTabsHoverEnter(
    disabled: Boolean,
    index: Int,
    trigger: NativeTabsTrigger,
    requestChangeIndex: (Int) -> Unit,
    hoverIndex: MutableState<Int?>,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // A disabled tab neither shows hover nor changes the selection.
    if (disabled) return
    setLineTabsHoverIndex(hoverIndex, index)
    // Hover is recorded under every trigger, but only the Hover trigger also selects the tab.
    if (trigger == NativeTabsTrigger.Hover) requestChangeIndex(index)
}

private fun setSegmentTabsTrackWidth(
    trackWidth: MutableState<Float>,
    value: Float,
) {
    trackWidth.value = value
}

private fun segmentTabsTrackWidth(trackWidth: MutableState<Float>): Float = trackWidth.value

private fun segmentTabsPillLeft(pillLeft: State<Float>): Float = pillLeft.value

private fun segmentTabsViewportChanged(
    trackWidth: MutableState<Float>,
    size: IntSize,
) {
    setSegmentTabsTrackWidth(trackWidth, size.width.toFloat())
}

private fun segmentTabsHovered(hoveredRaw: State<Boolean>): Boolean = hoveredRaw.value

private fun segmentTabsTextColor(textColor: State<Color>): Color = textColor.value

private fun segmentTabsHoverChange(
    disabled: Boolean,
    trigger: NativeTabsTrigger,
    requestChangeIndex: (Int) -> Unit,
    index: Int,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
    // Segment tabs keep no hover index here, so hover only matters when it selects the tab.
    if (disabled || trigger != NativeTabsTrigger.Hover) return
    requestChangeIndex(index)
}

private fun cardTabsViewportWidth(viewportWidth: MutableState<Float>): Float = viewportWidth.value

private fun setCardTabsViewportWidth(
    viewportWidth: MutableState<Float>,
    value: Float,
) {
    viewportWidth.value = value
}

private fun cardTabsPreviousItemsCount(previousItemsCount: MutableState<Int>): Int = previousItemsCount.value

private fun setCardTabsPreviousItemsCount(
    previousItemsCount: MutableState<Int>,
    value: Int,
) {
    previousItemsCount.value = value
}

private fun cardTabsViewportChanged(
    viewportWidth: MutableState<Float>,
    size: IntSize,
) {
    // Uses the same width-only conversion as the line variant, keeping the card viewport width in
    // Float pixels.
    setCardTabsViewportWidth(viewportWidth, size.width.toFloat())
}
