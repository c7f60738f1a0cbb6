/*
 * Builds the rows of a select menu: a plain group header and a clickable option row that decides
 * its highlight through a pure predicate. The option row tracks pressed state through its own
 * interaction source and hovered state through pointer enter and exit events. It passes both, with
 * the caller's pending flag, to nativeInternalSelectOptionShowsFeedback to decide whether to paint
 * the hover background. When the pointer enters an enabled row, the row also reports it through
 * onPending. All colors and paddings come from the select tokens of NativeThemeDefaults.semantic.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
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
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shows a one-line, ellipsized label in a box whose minimum height is itemHeight, so a header
 * stays at least as tall as an option row, and it uses the same horizontal padding as option
 * content.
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
            .heightIn(itemHeight)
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
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Kept locally per row, because the caller only sees hovering through onPending.
    var hovered by remember { mutableStateOf(false) }
    val active = nativeInternalSelectOptionShowsFeedback(
        disabled = disabled,
        pressed = pressed,
        hovered = hovered,
        pending = pending,
    )

    // Modifier order matters here: the pointer enter and exit handlers sit outside the inset
    // padding, so they cover the whole row width, while the background and the click target sit
    // inside the inset.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(itemHeight)
            .nativeOnPointerEvent(PointerEventType.Enter) { _, _ ->
                if (!disabled) {
                    // Enter is ignored on a disabled row, so the pointer can neither highlight it
                    // nor report it as pending.
                    hovered = true
                    onPending()
                }
            }
            .nativeOnPointerEvent(PointerEventType.Exit) { _, _ ->
                hovered = false
            }
            .padding(horizontal = tokens.menuOptionBackgroundInset)
            .background(
                color = if (active) tokens.optionHover else Color.Transparent,
                shape = RoundedCornerShape(4.dp),
            )
            .alpha(if (disabled) disabledAlpha else 1f)
            .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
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
    ) {
        // Content runs in RowScope and is centred vertically inside the inner horizontal padding;
        // when contentPaddingEnd is null, the end padding matches the start padding.
        content()
    }
}

/**
 * Disabled always wins, so disabled with pending true gives false. Otherwise any one signal is
 * enough, so disabled false, pressed false, hovered false and pending true gives true.
 */
internal fun nativeInternalSelectOptionShowsFeedback(
    disabled: Boolean,
    pressed: Boolean,
    hovered: Boolean,
    pending: Boolean,
): Boolean = !disabled && (pressed || hovered || pending)
