package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeDropdownTokens

// Draws the popup arrow: a filled triangle with border strokes along its two slanted sides.
private fun DrawScope.nativeDropdownPopupMenuBorder(
    bgColor: Color,
    borderColor: Color,
) {
    // The triangle has its apex at the top centre and spans the full width at the bottom; for a 12
    // by 6 area the points are (0,6), (6,0) and (12,6).
    val path = Path().apply {
        moveTo(0f, size.height)
        lineTo(size.width / 2f, 0f)
        lineTo(size.width, size.height)
        close()
    }
    // The fill is drawn before the border lines so it does not paint over them.
    drawPath(path = path, color = bgColor)
    // The ends are inset by 1px so the 1px round-capped stroke stays inside the drawing area; the
    // base is left without a stroke.
    drawLine(
        color = borderColor,
        start = Offset(1f, size.height),
        end = Offset(size.width / 2f, 1f),
        strokeWidth = 1f,
        cap = StrokeCap.Round,
    )
    drawLine(
        color = borderColor,
        start = Offset(size.width / 2f, 1f),
        end = Offset(size.width - 1f, size.height),
        strokeWidth = 1f,
        cap = StrokeCap.Round,
    )
}

// Tracks whether the pointer is over the popup menu.
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.nativeDropdownPopupMenuHover(menuHovered: MutableState<Boolean>): Modifier =
    onPointerEvent(PointerEventType.Enter) { menuHovered.value = true }
        .onPointerEvent(PointerEventType.Exit) { menuHovered.value = false }

/**
 * Emits one lazy row per visible item: group headers, dividers, custom-rendered entries, and full
 * option rows that share the menu-wide settings.
 */
internal fun LazyListScope.NativeDropdownMenuRows(
    visibleItems: List<NativeDropdownListItem>,
    inverted: Boolean,
    menuSize: NativeDropdownSize,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    activeKeyPath: List<Any?>,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    renderLabel: (@Composable (NativeDropdownNode) -> Unit)?,
    renderOption: (@Composable (NativeDropdownRenderScope) -> Unit)?,
    nodeProps: (NativeDropdownOption) -> NativeDropdownNodeProps,
    onHoverDelta: (Int) -> Unit,
    onNestedPopupHoverDelta: (Int) -> Unit,
    expandedChildKey: MutableState<Any?>,
    pendingKey: MutableState<Any?>,
    onSelect: (Any?, NativeDropdownOption?) -> Unit,
    menuProps: ((NativeDropdownOption?, List<NativeDropdownNode>) -> NativeDropdownMenuProps)?,
    scrollable: Boolean,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    showIcon: Boolean,
    hasSubmenu: Boolean,
    spec: NativeDropdownSizeSpec,
    tokens: NativeDropdownTokens,
    renderEntryMaxWidthPx: MutableState<Int>,
) {
    // Item keys must be unique within visibleItems, because a lazy list rejects duplicate keys.
    items(items = visibleItems, key = { dropdownListItemKey(it) }) { item ->
        when (item) {
            is NativeDropdownListItem.OptionEntry -> {
                val option = item.option
                // activeKeyPath runs from the root to the current option. For [a, b, c], b sits at
                // 1, below lastIndex 2, so it is a parent; c at 2 is current.
                val activeIndex = activeKeyPath.indexOf(option.key)
                NativeDropdownOptionRow(
                    option = option,
                    optionSize = menuSize,
                    inverted = inverted,
                    active = activeIndex == activeKeyPath.lastIndex && activeIndex != -1,
                    childActive = activeIndex in 0 until activeKeyPath.lastIndex,
                    pending = pendingKey.value == option.key,
                    expanded = expandedChildKey.value == option.key,
                    onExpandedChange = { nextExpanded ->
                        // All rows share one key, so expanding this row closes any sibling's
                        // submenu; collapsing clears the key only if this row holds it.
                        expandedChildKey.value = when {
                            nextExpanded -> option.key
                            expandedChildKey.value == option.key -> null
                            else -> expandedChildKey.value
                        }
                    },
                    renderIcon = renderIcon,
                    renderLabel = renderLabel,
                    renderOption = renderOption,
                    nodeProps = nodeProps,
                    onHoverDelta = onHoverDelta,
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    onPendingChange = { pendingKey.value = it },
                    onSelect = onSelect,
                    scrollable = scrollable,
                    optionTextSizeOverride = optionTextSizeOverride,
                    optionIconSizeOverride = optionIconSizeOverride,
                    minMenuWidth = minMenuWidth,
                    maxMenuWidth = maxMenuWidth,
                    activeKeyPath = activeKeyPath,
                    menuProps = menuProps,
                    siblingHasIcon = showIcon,
                    siblingHasSubmenu = hasSubmenu,
                )
            }

            is NativeDropdownListItem.GroupHeaderEntry -> NativeDropdownGroupHeaderRow(
                group = item.group,
                spec = spec,
                inverted = inverted,
                renderLabel = renderLabel,
                onHoverDelta = onHoverDelta,
                siblingHasIcon = showIcon,
                siblingHasSubmenu = hasSubmenu,
            )

            is NativeDropdownListItem.DividerEntry -> {
                val dividerColor = if (inverted) tokens.invertedDivider else tokens.divider
                // The Box has no content, so the 1dp minimum height is what draws the line.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 4.dp)
                        .heightIn(min = 1.dp)
                        .background(dividerColor),
                )
            }

            // Tracks the widest custom-rendered entry so the menu can size to it; the recorded
            // width only grows.
            is NativeDropdownListItem.RenderEntry -> NativeDropdownRenderRow(
                node = item.render,
                onHoverDelta = onHoverDelta,
                onMeasuredWidth = { widthPx ->
                    renderEntryMaxWidthPx.value = maxOf(renderEntryMaxWidthPx.value, widthPx)
                },
            )
        }
    }
}

// Reports at most one +1 while a group header is hovered and the matching -1 when it is left.
private fun reportGroupHover(
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    // The reported flag makes repeated Enter events count once and ignores an Exit that has no
    // matching Enter.
    if (hovered) {
        if (!groupHoverReported.value) {
            groupHoverReported.value = true
            onHoverDelta(1)
        }
    } else if (groupHoverReported.value) {
        groupHoverReported.value = false
        onHoverDelta(-1)
    }
}

/**
 * A row that leaves composition while hovered gets no Exit event, so its pending -1 is sent here
 * to keep the shared hover count balanced.
 */
private fun DisposableEffectScope.groupHeaderHoverDisposal(
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
): DisposableEffectResult = onDispose {
    reportGroupHover(onHoverDelta, groupHoverReported, false)
}

@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.groupHeaderHover(
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
): Modifier =
    onPointerEvent(PointerEventType.Enter) { reportGroupHover(onHoverDelta, groupHoverReported, true) }
        .onPointerEvent(PointerEventType.Exit) { reportGroupHover(onHoverDelta, groupHoverReported, false) }

// Reports at most one +1 while a render row is hovered and the matching -1 when it is left.
internal fun reportRenderHover(
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
    hovered: Boolean,
) {
    // The reported flag makes repeated Enter events count once and ignores an Exit that has no
    // matching Enter.
    if (hovered) {
        if (!renderHoverReported.value) {
            renderHoverReported.value = true
            onHoverDelta(1)
        }
    } else if (renderHoverReported.value) {
        renderHoverReported.value = false
        onHoverDelta(-1)
    }
}

/**
 * A render row that leaves composition while hovered gets no Exit event, so its pending -1 is sent
 * here to keep the shared hover count balanced.
 */
private fun DisposableEffectScope.renderRowHoverDisposal(
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
): DisposableEffectResult = onDispose {
    reportRenderHover(onHoverDelta, renderHoverReported, false)
}

@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.renderRowHover(
    onHoverDelta: (Int) -> Unit,
    renderHoverReported: MutableState<Boolean>,
): Modifier =
    onPointerEvent(PointerEventType.Enter) { reportRenderHover(onHoverDelta, renderHoverReported, true) }
        .onPointerEvent(PointerEventType.Exit) { reportRenderHover(onHoverDelta, renderHoverReported, false) }

// Passes the measured width of a render row in pixels.
private fun Modifier.renderRowWidthReporting(onMeasuredWidth: (Int) -> Unit): Modifier =
    onSizeChanged { onMeasuredWidth(it.width) }
