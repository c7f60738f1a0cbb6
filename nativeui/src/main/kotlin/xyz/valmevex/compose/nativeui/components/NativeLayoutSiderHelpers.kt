/*
 * Holds the state changes behind the sider's controls, and the lines drawn along region edges.
 * Resizing runs as a start followed by any number of drag or step moves. The start fixes the
 * anchor at the current width. Each move adds its amount to the anchor and passes the sum to
 * siderUpdateWidth, which clamps it and writes and reports only a changed value. Collapse changes
 * go through siderUpdateCollapsed, which writes the local and shared state only when the sider is
 * uncontrolled but always calls onUpdateCollapsed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Draws a 1dp border line along the top edge of the footer.
internal fun DrawScope.drawFooterBorder(colors: NativeLayoutLayerColors) {
    val strokeWidth = 1.dp.toPx()
    // Offsetting by half the stroke keeps the whole 1dp line inside the top edge instead of half
    // of it outside.
    drawLine(
        color = colors.border,
        start = Offset(0f, strokeWidth / 2f),
        end = Offset(size.width, strokeWidth / 2f),
        strokeWidth = strokeWidth,
    )
}

@Composable
internal fun contentScrollBody(
    scrollable: Boolean,
    scrollbarMode: NativeLayoutScrollbarMode,
    scrollState: androidx.compose.foundation.ScrollState,
    padded: Boolean,
    padding: Dp,
    inverted: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    // When padded is false, no padding is applied, whatever padding holds.
    val paddingValue = if (padded) padding else 0.dp
    NativeLayoutScrollableBox(
        modifier = Modifier.fillMaxSize(),
        scrollable = scrollable,
        scrollbarMode = scrollbarMode,
        scrollState = scrollState,
        contentPadding = paddingValue,
        inverted = inverted,
        content = content,
    )
}

// The uncontrolled value and the shared state are only written when the sider is not controlled.
internal fun siderUpdateCollapsed(
    collapsed: Boolean?,
    state: NativeLayoutState?,
    stateKey: String?,
    onUpdateCollapsed: ((Boolean) -> Unit)?,
    uncontrolledCollapsed: MutableState<Boolean>,
    next: Boolean,
) {
    if (collapsed == null) {
        uncontrolledCollapsed.value = next
        state?.setCollapsed(stateKey, next)
    }
    // This is called even when the sider is controlled, so the caller learns the requested value.
    onUpdateCollapsed?.invoke(next)
}

private fun siderUpdateWidth(
    minWidth: Dp,
    maxWidth: Dp,
    onUpdateWidth: ((Dp) -> Unit)?,
    uncontrolledWidth: MutableState<Dp>,
    next: Dp,
) {
    // Example: min 140, max 420 and next 460 give 420. If the width is already 420, nothing is
    // written or reported.
    val clamped = next.coerceIn(minWidth, maxWidth)
    if (clamped != uncontrolledWidth.value) {
        uncontrolledWidth.value = clamped
        onUpdateWidth?.invoke(clamped)
    }
}

private fun GraphicsLayerScope.siderTranslate(transformTranslationX: Float) {
    translationX = transformTranslationX
}

@Composable
internal fun siderScrollBody(
    scrollable: Boolean,
    scrollbarMode: NativeLayoutScrollbarMode,
    scrollState: androidx.compose.foundation.ScrollState,
    inverted: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    NativeLayoutScrollableBox(
        modifier = Modifier.fillMaxSize(),
        scrollable = scrollable,
        scrollbarMode = scrollbarMode,
        scrollState = scrollState,
        inverted = inverted,
        content = content,
    )
}

/**
 * Setting resizing makes the sider snap its width and stop adopting the width argument until the
 * drag ends.
 */
internal fun siderResizeStart(
    effectiveWidth: Dp,
    resizing: MutableState<Boolean>,
    resizingWidthAnchor: MutableState<Dp>,
) {
    resizing.value = true
    resizingWidthAnchor.value = effectiveWidth
}

internal fun siderDragDelta(
    resizingWidthAnchor: MutableState<Dp>,
    minWidth: Dp,
    maxWidth: Dp,
    onUpdateWidth: ((Dp) -> Unit)?,
    uncontrolledWidth: MutableState<Dp>,
    delta: Dp,
) {
    // The anchor keeps the unclamped sum, so a drag beyond a limit must come back past that limit
    // before the width moves again.
    val next = resizingWidthAnchor.value + delta
    resizingWidthAnchor.value = next
    siderUpdateWidth(minWidth, maxWidth, onUpdateWidth, uncontrolledWidth, next)
}

internal fun siderStepDelta(
    resizingWidthAnchor: MutableState<Dp>,
    minWidth: Dp,
    maxWidth: Dp,
    onUpdateWidth: ((Dp) -> Unit)?,
    uncontrolledWidth: MutableState<Dp>,
    step: Dp,
) {
    // Uses the same arithmetic as a drag, so steps and drags can mix on one anchor.
    val next = resizingWidthAnchor.value + step
    resizingWidthAnchor.value = next
    siderUpdateWidth(minWidth, maxWidth, onUpdateWidth, uncontrolledWidth, next)
}

internal fun siderResizeEnd(
    width: Dp,
    minWidth: Dp,
    maxWidth: Dp,
    onUpdateWidth: ((Dp) -> Unit)?,
    uncontrolledWidth: MutableState<Dp>,
    resizingWidthAnchor: MutableState<Dp>,
) {
    // Both the width and the anchor return to width clamped into the range, so the next drag
    // starts from there. onUpdateWidth fires only if the width was somewhere else.
    siderUpdateWidth(minWidth, maxWidth, onUpdateWidth, uncontrolledWidth, width.coerceIn(minWidth, maxWidth))
    resizingWidthAnchor.value = width.coerceIn(minWidth, maxWidth)
}

// Draws a 1dp vertical border on the side of the sider that faces the content.
internal fun DrawScope.drawSiderBorder(
    position: NativeLayoutSiderPosition,
    colors: NativeLayoutLayerColors,
) {
    val strokeWidth = 1.dp.toPx()
    // The line is inset by half the stroke so that all of it stays inside the canvas.
    val x = if (position == NativeLayoutSiderPosition.Left) {
        size.width - strokeWidth / 2f
    } else {
        strokeWidth / 2f
    }
    drawLine(
        color = colors.border,
        start = Offset(x, 0f),
        end = Offset(x, size.height),
        strokeWidth = strokeWidth,
    )
}

internal fun siderToggleCollapsed(
    isCollapsed: Boolean,
    collapsed: Boolean?,
    state: NativeLayoutState?,
    stateKey: String?,
    onUpdateCollapsed: ((Boolean) -> Unit)?,
    uncontrolledCollapsed: MutableState<Boolean>,
) {
    // Flips the flag the sider is showing, which may come from the controlled value or the shared
    // state rather than the local one.
    siderUpdateCollapsed(collapsed, state, stateKey, onUpdateCollapsed, uncontrolledCollapsed, !isCollapsed)
}
