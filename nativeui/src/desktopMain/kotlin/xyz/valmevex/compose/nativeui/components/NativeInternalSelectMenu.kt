/*
 * Renders the rows of a desktop select menu: a plain group header and a clickable option row. Both
 * stretch to full width, take a minimum height from itemHeight, and read colors and padding from
 * the select tokens of NativeThemeDefaults. The option row keeps its own hover flag and calls
 * onPending when the pointer enters, so the caller can mark that option as pending. A row is
 * highlighted while it is hovered or pending, unless it is disabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shows one line of label text, cut off with an ellipsis if it is too long; the header has no
 * click or hover handling.
 */
@Composable
internal fun NativeInternalSelectGroupHeader(
    label: String,
    itemHeight: Dp,
    modifier: Modifier = Modifier,
    fontSize: TextUnit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = itemHeight)
            .padding(horizontal = tokens.menuOptionHorizontalPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = label,
            color = tokens.groupText,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
internal fun NativeInternalSelectOptionRow(
    disabled: Boolean,
    pending: Boolean,
    itemHeight: Dp,
    modifier: Modifier = Modifier,
    disabledAlpha: Float = 0.5f,
    contentPaddingEnd: Dp? = null,
    onPending: () -> Unit,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    // Clicks go through this source with indication set to null, so there is no ripple; the hover
    // background is the only visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    var hovered by remember { mutableStateOf(false) }
    // Disabled is checked first, so a disabled row stays transparent even when the caller marks it
    // as pending.
    val background = when {
        disabled -> Color.Transparent
        hovered || pending -> tokens.optionHover
        else -> Color.Transparent
    }
    // Modifier order matters: the inset padding comes before the background and the click area, so
    // both sit inside the inset. Pointer enter and exit are still detected across the full row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = itemHeight)
            .onPointerEvent(PointerEventType.Enter) {
                // Entering a disabled row leaves hovered false and does not call onPending.
                if (!disabled) {
                    hovered = true
                    onPending()
                }
            }
            .onPointerEvent(PointerEventType.Exit) {
                // Exit clears hovered even on disabled rows; the highlight can stay on if the
                // caller keeps pending true.
                hovered = false
            }
            .padding(horizontal = tokens.menuOptionBackgroundInset)
            .background(
                color = background,
                shape = RoundedCornerShape(4.dp),
            )
            .alpha(if (disabled) disabledAlpha else 1f)
            .pointerHoverIcon(nativeClickablePointerIcon(enabled = !disabled))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !disabled,
                onClick = onClick,
            )
            .padding(
                start = tokens.menuOptionHorizontalPadding,
                end = contentPaddingEnd ?: tokens.menuOptionHorizontalPadding,
            ),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
