/*
 * Renders one option of a dropdown panel as a full-width row whose height comes from the size
 * spec. The row has a leading icon box, a weighted label box and a trailing chevron box.
 * Background and text colors are picked by a priority chain over the disabled, active,
 * child-active, submenu-expanded and inverted flags, then passed through animateColorDelegate and
 * read via `.value`. The sibling flags set the leading and trailing widths, so rows in one panel
 * line up whether or not this option has an icon or children.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeDropdownTokens

// One option row: icon slot, label slot and submenu chevron slot.
@Composable
private fun NativeDropdownOptionRow(
    option: NativeDropdownOption,
    active: Boolean,
    childActive: Boolean,
    hasChildren: Boolean,
    inverted: Boolean,
    spec: NativeDropdownSizeSpec,
    tokens: NativeDropdownTokens,
    subMenuExpanded: Boolean,
    optionShape: RoundedCornerShape,
    isDisabled: Boolean,
    siblingHasIcon: Boolean,
    siblingHasSubmenu: Boolean,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    renderLabel: (@Composable (NativeDropdownOption) -> Unit)?,
) {
    // Disabled is checked first, so a disabled option stays transparent even when active. An
    // active option gets the selected token, while a row with an active child or an open submenu
    // gets the hover token.
    val background = animateColorDelegate(
        targetValue = when {
            isDisabled -> Color.Transparent
            active -> if (inverted) tokens.invertedOptionSelected else tokens.optionSelected
            childActive || subMenuExpanded -> if (inverted) tokens.invertedOptionHover else tokens.optionHover
            else -> Color.Transparent
        },
        label = "dropdownOptionBackground",
    )
    // This follows the same order as the background. Child-active and submenu-expanded rows share
    // the active text token, and every other enabled row falls back to white when inverted, else
    // black.
    val textColor = animateColorDelegate(
        targetValue = when {
            isDisabled -> tokens.optionTextDisabled
            active -> if (inverted) tokens.invertedOptionTextActive else tokens.optionTextActive
            childActive || subMenuExpanded -> if (inverted) tokens.invertedOptionTextActive else tokens.optionTextActive
            inverted -> Color.White
            else -> Color.Black
        },
        label = "dropdownOptionText",
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(spec.itemMinHeight)
            .background(background.value, optionShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The width follows siblingHasIcon rather than this option's own icon, so the label
        // columns align across every row in the panel.
        Box(
            modifier = Modifier.width(if (siblingHasIcon) spec.optionIconPrefixWidth else spec.optionPrefixWidth),
            contentAlignment = Alignment.Center,
        ) {
            // Providing LocalContentColor lets icon content that reads the ambient content color
            // match the row's text color.
            CompositionLocalProvider(LocalContentColor provides textColor.value) {
                // The icon column is only reserved when some option in the panel has an icon.
                if (siblingHasIcon) {
                    renderIcon?.invoke(option)
                }
            }
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // A custom label receives the color only through LocalContentColor. The default Text
            // sets it directly, stays on one line and ellipsizes overflow.
            if (renderLabel != null) {
                CompositionLocalProvider(LocalContentColor provides textColor.value) {
                    renderLabel(option)
                }
            } else {
                Text(
                    text = option.label,
                    color = textColor.value,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontSize = spec.textSize.sp,
                )
            }
        }
        // As with the prefix, the suffix width depends on siblingHasSubmenu. The chevron itself is
        // drawn only when this option hasChildren.
        Box(
            modifier = Modifier
                .width(if (siblingHasSubmenu) spec.optionIconSuffixWidth else spec.optionSuffixWidth)
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            if (hasChildren) {
                DropdownChevron(
                    color = if (active || childActive) {
                        if (inverted) tokens.invertedOptionTextActive else tokens.optionTextActive
                    } else {
                        if (inverted) tokens.invertedChevron else tokens.chevron
                    },
                    expanded = subMenuExpanded,
                )
            }
        }
    }
}
