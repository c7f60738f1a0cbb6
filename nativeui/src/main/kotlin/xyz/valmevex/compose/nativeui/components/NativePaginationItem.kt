/*
 * Renders one pagination cell and works out its text, border and background colors from theme
 * tokens. The color depends on whether the cell is disabled, active, pressed or hovered, and on
 * whether it is a button, and each color animates with the same tween and easing. One remembered
 * MutableInteractionSource feeds both the hover and press state and the clickable modifier, so the
 * colors follow real pointer input. Inside the box, the animated text color reaches either the
 * caller's label or the default content through a text style and LocalContentColor.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * All three color animations below share this curve, with control points (0.4, 0) and (0.2, 1), so
 * the colors start quickly and settle gently.
 */
internal val NativePaginationEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * The page value is only forwarded to labelContent, and button selects the button token family.
 * When labelContent is given, it replaces content for every type except Previous and Next.
 */
@Composable
internal fun NativePaginationItem(
    type: NativePaginationItemType,
    page: Int?,
    size: NativeSize,
    disabled: Boolean,
    button: Boolean,
    active: Boolean,
    onClick: () -> Unit,
    labelContent: (@Composable (NativePaginationLabelInfo) -> Unit)?,
    content: @Composable (hovered: Boolean) -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.pagination
    val itemSize = tokens.itemSize(size)
    val shape = RoundedCornerShape(tokens.itemBorderRadius)
    // remember keeps one source across recompositions, so hover and press state are not lost when
    // the item recomposes.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // When disabled, the item gets no clicks, and the value passed to nativeClickablePointerIcon
    // changes too.
    val interactive = !disabled

    // Branch order sets priority: disabled, then active, then pressed, then hovered. For example,
    // an active item that is also hovered keeps itemTextColorActive, while a hovered non-button
    // item gets itemTextColorHover.
    val targetTextColor = when {
        disabled -> tokens.itemTextColorDisabled
        active -> tokens.itemTextColorActive
        pressed -> if (button) tokens.buttonIconColorPressed else tokens.itemTextColorPressed
        hovered -> if (button) tokens.buttonIconColorHover else tokens.itemTextColorHover
        else -> if (button) tokens.buttonIconColor else tokens.itemTextColor
    }

    // The disabled border applies only when the item is active or a button. A disabled plain page
    // item falls through to the state branches below.
    val targetBorderColor = when {
        disabled && (active || button) -> tokens.itemBorderColorDisabled
        active -> tokens.itemBorderColorActive
        button && pressed -> tokens.buttonBorderColorPressed
        button && hovered -> tokens.buttonBorderColorHover
        button -> tokens.buttonBorderColor
        pressed -> tokens.itemBorderColorPressed
        hovered -> tokens.itemBorderColorHover
        else -> tokens.itemBorderColor
    }

    // Fully transparent variant of the disabled color, used as the idle endpoint for filled backgrounds.
    val disabledBackgroundIdle = tokens.itemColorDisabled.copy(alpha = 0f)

    // Uses the same priority as the border. Active and button states pass their token together
    // with disabledBackgroundIdle to nativePaginationTransparentEndpoint. Plain pressed, hovered
    // and idle items use their tokens directly.
    val targetBackgroundColor = when {
        disabled && (active || button) -> tokens.itemColorDisabled
        active && hovered -> nativePaginationTransparentEndpoint(
            tokens.itemColorActiveHover,
            disabledBackgroundIdle,
        )

        active -> nativePaginationTransparentEndpoint(
            tokens.itemColorActive,
            disabledBackgroundIdle,
        )

        button && pressed -> nativePaginationTransparentEndpoint(
            tokens.buttonColorPressed,
            disabledBackgroundIdle,
        )

        button && hovered -> nativePaginationTransparentEndpoint(
            tokens.buttonColorHover,
            disabledBackgroundIdle,
        )

        button -> nativePaginationTransparentEndpoint(tokens.buttonColor, disabledBackgroundIdle)
        pressed -> tokens.itemColorPressed
        hovered -> tokens.itemColorHover
        else -> tokens.itemColor
    }

    // All three colors use durationMid and the same easing, so they change together. A new target
    // starts from the current animated value, not from the old target.
    val textColor by animateColorAsState(
        targetValue = targetTextColor,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativePaginationEasing,
        ),
        label = "nativePaginationTextColor",
    )
    val borderColor by animateColorAsState(
        targetValue = targetBorderColor,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativePaginationEasing,
        ),
        label = "nativePaginationBorderColor",
    )
    val backgroundColor by animateColorAsState(
        targetValue = targetBackgroundColor,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativePaginationEasing,
        ),
        label = "nativePaginationBackground",
    )

    // Clip runs before background and border so both follow the rounded shape. defaultMinSize
    // gives a square minimum that wider labels can grow past. Padding comes last, so it insets
    // only the content and not the background or the click area.
    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = itemSize, minHeight = itemSize)
            .clip(shape)
            .background(backgroundColor, shape)
            .border(1.dp, borderColor, shape)
            .pointerHoverIcon(nativeClickablePointerIcon(interactive))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = interactive,
                onClick = onClick,
            )
            .padding(horizontal = tokens.itemPaddingHorizontal),
        contentAlignment = Alignment.Center,
    ) {
        // The text style colors Text content, and LocalContentColor gives the same animated color
        // to icons.
        ProvideTextStyle(
            TextStyle(
                color = textColor,
                fontSize = tokens.itemFontSize(size),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            ),
        ) {
            CompositionLocalProvider(LocalContentColor provides textColor) {
                // Previous/Next always render their own content, even with a custom label.
                if (labelContent != null && type != NativePaginationItemType.Previous && type != NativePaginationItemType.Next) {
                    // The label receives the type, page and active flag, so it can draw its own
                    // variant for each case.
                    labelContent(NativePaginationLabelInfo(type = type, page = page, active = active))
                } else {
                    // Content receives hover so it can swap its own visuals.
                    content(hovered)
                }
            }
        }
    }
}
