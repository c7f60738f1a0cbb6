/*
 * Draws the popup's pointer arrow in a 6 dp strip, either spanning the panel's width above or
 * below it, or beside it, with the alignment picked by placement. Thin getter and setter pairs
 * read and write the menu's State holders, so callers pass the holder rather than a snapshot of
 * its value. Group header rows report their hover through reportGroupHover, sharing the
 * groupHoverReported flag: pointer events on interactive rows report true, and leaving composition
 * reports false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp

// Arrow strip above or below the popup panel.
@Composable
private fun NativeDropdownPopupMenuHorizontalArrow(
    placement: NativePopupPlacement,
    bgColor: Color,
    borderColor: Color,
) {
    // Filling the width gives dropdownArrowHorizontalAlignment room to slide the arrow along the
    // panel edge, for example toward the start or end for corner placements.
    Box(
        modifier = Modifier.fillMaxWidth().height(6.dp),
        contentAlignment = dropdownArrowHorizontalAlignment(placement),
    ) {
        NativeDropdownArrow(placement, bgColor, borderColor)
    }
}

// Arrow strip to the left or right of the popup panel.
@Composable
private fun NativeDropdownPopupMenuVerticalArrow(
    placement: NativePopupPlacement,
    bgColor: Color,
    borderColor: Color,
) {
    // Only the width is fixed here, so the height comes from the arrow and the parent's
    // constraints, and the vertical alignment positions it along the side edge.
    Box(
        modifier = Modifier.width(6.dp),
        contentAlignment = dropdownArrowVerticalAlignment(placement),
    ) {
        NativeDropdownArrow(placement, bgColor, borderColor)
    }
}

// Popup menu state accessors.
internal fun nativeDropdownPopupMenuExpandedChildKey(expandedChildKey: MutableState<Any?>): Any? =
    expandedChildKey.value

/**
 * Writing .value goes through the Compose snapshot system, so composables that read this key
 * recompose with the new child.
 */
internal fun nativeDropdownPopupMenuSetExpandedChildKey(expandedChildKey: MutableState<Any?>, key: Any?) {
    expandedChildKey.value = key
}

private fun nativeDropdownPopupMenuPanelAlpha(panelAlpha: State<Float>): Float = panelAlpha.value

private fun nativeDropdownPopupMenuPanelScale(panelScale: State<Float>): Float = panelScale.value

internal fun nativeDropdownPopupMenuRenderEntryMaxWidthPx(renderEntryMaxWidthPx: MutableState<Int>): Int =
    renderEntryMaxWidthPx.value

internal fun nativeDropdownPopupMenuSetRenderEntryMaxWidthPx(renderEntryMaxWidthPx: MutableState<Int>, widthPx: Int) {
    renderEntryMaxWidthPx.value = widthPx
}

internal fun nativeDropdownPopupMenuPendingKey(pendingKey: MutableState<Any?>): Any? = pendingKey.value

internal fun nativeDropdownPopupMenuSetPendingKey(pendingKey: MutableState<Any?>, key: Any?) {
    pendingKey.value = key
}

private fun nativeDropdownPopupMenuMenuHovered(menuHovered: MutableState<Boolean>): Boolean = menuHovered.value

private fun nativeDropdownPopupMenuSetMenuHovered(menuHovered: MutableState<Boolean>, hovered: Boolean) {
    menuHovered.value = hovered
}

// Group header hover: the reported hover is withdrawn when the row leaves composition.
private fun DisposableEffectScope.nativeDropdownGroupHeaderRowHoverEffect(
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
): DisposableEffectResult = onDispose {
    reportGroupHover(onHoverDelta, groupHoverReported, false)
}

private fun AwaitPointerEventScope.nativeDropdownGroupHeaderRowPointerEvent(
    interactive: Boolean,
    onHoverDelta: (Int) -> Unit,
    groupHoverReported: MutableState<Boolean>,
    event: PointerEvent,
) {
    // The event's contents are never inspected, so any pointer event on an interactive row reports
    // hover as true, while non-interactive rows report nothing.
    if (interactive) {
        reportGroupHover(onHoverDelta, groupHoverReported, true)
    }
}
