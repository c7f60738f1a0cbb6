/*
 * Renders a dropdown group header as a row of fixed height and reports pointer hover to the caller
 * as +1 and -1 deltas that it can sum. A flag kept per group key ensures every +1 is answered by
 * exactly one -1, from either an Exit event or disposal. Prefix and suffix widths follow the
 * sibling flags, so the header lines up with the option rows around it.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Draws one group header row with its hover tracking, optional icon, label and trailing spacer.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeDropdownGroupHeaderRow(
    group: NativeDropdownGroupOption,
    spec: NativeDropdownSizeSpec,
    inverted: Boolean,
    renderLabel: (@Composable (NativeDropdownNode) -> Unit)?,
    onHoverDelta: (Int) -> Unit,
    siblingHasIcon: Boolean,
    siblingHasSubmenu: Boolean,
) {
    val tokens = NativeThemeDefaults.semantic.dropdown
    // Keyed on group.key, so a new group starts with a false flag; true means a +1 has been sent
    // and not yet balanced.
    val groupHoverReported = remember(group.key) { mutableStateOf(false) }
    // When the key changes or the row leaves composition, no Exit event arrives, so an outstanding
    // +1 is balanced here; without this the caller's sum would stay one too high.
    DisposableEffect(group.key) {
        onDispose {
            if (groupHoverReported.value) {
                groupHoverReported.value = false
                onHoverDelta(-1)
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(spec.itemMinHeight)
            .onPointerEvent(PointerEventType.Enter) {
                // A repeated Enter without an Exit in between sends no second +1.
                if (!groupHoverReported.value) {
                    groupHoverReported.value = true
                    onHoverDelta(1)
                }
            }
            .onPointerEvent(PointerEventType.Exit) {
                if (groupHoverReported.value) {
                    groupHoverReported.value = false
                    onHoverDelta(-1)
                }
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uses half of the matching option prefix width; for example, a 24.dp icon prefix gives a
        // 12.dp icon column.
        Box(
            modifier = Modifier.width(if (siblingHasIcon) spec.optionIconPrefixWidth / 2 else spec.optionPrefixWidth / 2),
            contentAlignment = Alignment.Center,
        ) {
            group.icon?.invoke()
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // A custom renderer replaces the default text entirely, so the inverted colour and the
            // smaller size apply only to the fallback.
            if (renderLabel != null) {
                renderLabel(group)
            } else {
                // The fallback label takes one line, one sp smaller than spec.textSize (14 becomes
                // 13 sp), and ends in an ellipsis when it is too long.
                Text(
                    text = group.label,
                    color = if (inverted) tokens.invertedGroupText else tokens.groupText,
                    fontSize = (spec.textSize - 1).sp,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // Reserves the same trailing width that option rows use, depending on whether any sibling
        // has a submenu.
        Spacer(modifier = Modifier.width(if (siblingHasSubmenu) spec.optionIconSuffixWidth else spec.optionSuffixWidth))
    }
}
