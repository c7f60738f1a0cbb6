/*
 * Renders a dropdown group header as a Compose Row, sizing its leading icon box and trailing
 * spacer from the size spec so the header lines up with sibling options. Hover is sent to the
 * caller as +1/-1 deltas through onHoverDelta. A remembered per-group flag makes pointer exit and
 * disposal send -1 only while a reported +1 is outstanding.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Group header row: lays out an optional icon, the group label or a custom label renderer,
// and the submenu spacer, and wires hover tracking for the row.
@Composable
@Suppress("LongParameterList")
private fun NativeDropdownGroupHeaderRow(
    group: NativeDropdownGroupOption,
    spec: NativeDropdownSizeSpec,
    inverted: Boolean,
    renderLabel: @Composable ((option: NativeDropdownNode) -> Unit)?,
    onHoverDelta: (Int) -> Unit,
    siblingHasIcon: Boolean,
    siblingHasSubmenu: Boolean,
    interactive: Boolean,
) {
    val tokens = NativeThemeDefaults.semantic.dropdown
    // Keyed on group.key so that a new group starts unreported; the flag lets Exit and onDispose
    // skip the -1 when no +1 was sent.
    val groupHoverReported = remember(group.key) { mutableStateOf(false) }
    // Undo a reported hover when the row leaves composition or its group changes
    DisposableEffect(group.key) { onDispose {
        if (groupHoverReported.value) {
            onHoverDelta(-1)
            groupHoverReported.value = false
        }
    } }
    val groupHeaderAlignment = Alignment.CenterVertically
    val triggerWidth = spec.optionIconPrefixWidth
    val triggerPadding = spec.optionPrefixWidth
    Row(
        modifier = Modifier.fillMaxWidth().height(spec.itemMinHeight).nativeOnPointerEvent(PointerEventType.Enter) { event ->
            if (interactive) {
                // Only interactive rows report hover, so a non-interactive row never sets the
                // flag, and its Exit and disposal send nothing.
                onHoverDelta(1)
                groupHoverReported.value = true
            }
        }.nativeOnPointerEvent(PointerEventType.Exit) { event ->
            if (groupHoverReported.value) {
                onHoverDelta(-1)
                groupHoverReported.value = false
            }
        },
        verticalAlignment = groupHeaderAlignment
    ) {
        // Icon slot, half the prefix width of the sibling options
        Box(modifier = Modifier.width(if (siblingHasIcon) triggerWidth / 2 else triggerPadding / 2), contentAlignment = Alignment.Center) {
            // The icon slot may be null; the box then stays empty but keeps its width, so the
            // label still aligns.
            group.icon?.let { it() }
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            if (renderLabel != null) {
                renderLabel(group)
            } else {
                Text(
                    text = group.label,
                    color = if (inverted) tokens.invertedGroupText else tokens.groupText,
                    fontSize = (spec.textSize - 1).sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Reserves the icon suffix width when siblings have submenus, otherwise the plain suffix
        // width, so the header's right edge matches its siblings.
        Spacer(Modifier.width(if (siblingHasSubmenu) spec.optionIconSuffixWidth else spec.optionSuffixWidth))
    }
}
