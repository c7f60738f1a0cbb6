/*
 * Lays out one dropdown option as a fixed-height row of three slots: a fixed-width leading slot, a
 * label that fills the remaining width, and a fixed-width trailing slot. The two side widths
 * depend on whether any sibling option has an icon or a submenu, so labels line up across the
 * menu. Background and text colors are read from State values during composition.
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
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeDropdownTokens

// Content of one dropdown option row: its icon slot, label, and submenu chevron.
@Composable
private fun NativeDropdownOptionRowContent(
    spec: NativeDropdownSizeSpec,
    optionShape: RoundedCornerShape,
    background: State<Color>,
    siblingHasIcon: Boolean,
    siblingHasSubmenu: Boolean,
    textColor: State<Color>,
    renderIcon: @Composable (NativeDropdownOption) -> Unit,
    option: NativeDropdownOption,
    renderLabel: (@Composable (NativeDropdownOption) -> Unit)?,
    hasChildren: Boolean,
    active: Boolean,
    childActive: Boolean,
    inverted: Boolean,
    tokens: NativeDropdownTokens,
    subMenuExpanded: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(spec.itemMinHeight)
            .background(background.value, optionShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading slot keeps its width even when nothing is drawn, so labels stay aligned.
        Box(
            modifier = Modifier.width(
                if (siblingHasIcon) spec.optionIconPrefixWidth else spec.optionPrefixWidth
            ),
            contentAlignment = Alignment.Center,
        ) {
            CompositionLocalProvider(LocalContentColor provides textColor.value) {
                // The check uses the sibling flag, so renderIcon runs for every option once any
                // sibling has an icon, and gets the option to decide what to draw.
                if (siblingHasIcon) {
                    renderIcon(option)
                }
            }
        }

        // weight(1f) gives the label whatever width the two fixed side boxes leave.
        Box(modifier = Modifier.weight(1f)) {
            if (renderLabel != null) {
                // A custom label gets no color argument, so the text color reaches it through
                // LocalContentColor.
                CompositionLocalProvider(LocalContentColor provides textColor.value) {
                    renderLabel(option)
                }
            } else {
                // The fallback label stays on one line and is cut with an ellipsis.
                Text(
                    text = option.label,
                    color = textColor.value,
                    fontSize = spec.textSize.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        Box(
            modifier = Modifier
                .width(if (siblingHasSubmenu) spec.optionIconSuffixWidth else spec.optionSuffixWidth)
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The width comes from the siblings, but only an option with children draws a chevron.
            if (hasChildren) {
                DropdownChevron(
                    color = if (!active && !childActive) {
                        if (inverted) tokens.invertedChevron else tokens.chevron
                    } else {
                        if (inverted) tokens.invertedOptionTextActive else tokens.optionTextActive
                    },
                    expanded = subMenuExpanded,
                )
            }
        }
    }
}
