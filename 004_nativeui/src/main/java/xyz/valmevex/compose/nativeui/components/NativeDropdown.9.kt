package xyz.valmevex.compose.nativeui.components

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
 * Emits one lazy row per visible item: group options become header rows, and every other option
 * becomes a full option row that shares the menu-wide settings.
 */
private fun LazyListScope.nativeDropdownPopupMenuItems(
    visibleItems: List<NativeDropdownOption>,
    activeKeyPath: List<String>,
    menuSize: NativeDropdownSize,
    inverted: Boolean,
    expandedChildKey: MutableState<String?>,
    renderIcon: @Composable (NativeDropdownOption) -> Unit,
    renderLabel: @Composable (NativeDropdownOption) -> Unit,
    renderOption: @Composable (NativeDropdownOption) -> Unit,
    nodeProps: (NativeDropdownOption) -> NativeDropdownNodeProps,
    onHoverDelta: (Int) -> Unit,
    onNestedPopupHoverDelta: (Int) -> Unit,
    pendingKey: MutableState<String?>,
    onSelect: (String, NativeDropdownOption) -> Unit,
    scrollable: Boolean,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    menuProps: (NativeDropdownOption?, Int) -> NativeDropdownMenuProps,
    showIcon: Boolean,
    hasSubmenu: Boolean,
    spec: NativeDropdownSizeSpec,
    tokens: NativeDropdownTokens,
    renderEntryMaxWidthPx: MutableState<Int>,
) {
    // Item keys must be unique within visibleItems, because a lazy list rejects duplicate keys;
    // keying by option keeps each row's remembered state with its option when the list changes.
    items(items = visibleItems, key = { it.key }) { option ->
        if (option is NativeDropdownGroupOption) {
            NativeDropdownGroupHeaderRow(
                group = option,
                spec = spec,
                inverted = inverted,
                renderLabel = renderLabel,
                onHoverDelta = onHoverDelta,
                siblingHasIcon = showIcon,
                siblingHasSubmenu = hasSubmenu,
            )
        } else {
            NativeDropdownOptionRow(
                option = option,
                activeKeyPath = activeKeyPath,
                menuSize = menuSize,
                inverted = inverted,
                expandedChildKey = expandedChildKey,
                renderIcon = renderIcon,
                renderLabel = renderLabel,
                renderOption = renderOption,
                nodeProps = nodeProps,
                onHoverDelta = onHoverDelta,
                onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                pendingKey = pendingKey,
                onSelect = onSelect,
                scrollable = scrollable,
                optionTextSizeOverride = optionTextSizeOverride,
                optionIconSizeOverride = optionIconSizeOverride,
                minMenuWidth = minMenuWidth,
                maxMenuWidth = maxMenuWidth,
                menuProps = menuProps,
                showIcon = showIcon,
                hasSubmenu = hasSubmenu,
                spec = spec,
                tokens = tokens,
                renderEntryMaxWidthPx = renderEntryMaxWidthPx,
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
private fun reportRenderHover(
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
