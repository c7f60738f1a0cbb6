/*
 * Renders one entry of a horizontal menu bar as a clickable row holding an optional leading icon,
 * a label and optional trailing content. Hover and focus, read from one interaction source, or the
 * forceHighlighted flag mark the item as highlighted. That state, together with selected and
 * disabled, picks target colors from the menu tokens, and those colors animate over the fast
 * motion duration before reaching the icon and the label.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Ease-in-out curve used for menu color transitions.
private val NativeMenuEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun NativeHorizontalMenuItem(
    node: NativeMenuNode,
    text: String,
    selected: Boolean,
    disabled: Boolean,
    inverted: Boolean,
    iconSize: Dp,
    forceHighlighted: Boolean = false,
    renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
    leading: (@Composable () -> Unit)?,
    trailing: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val tokens = menuTokens(inverted = inverted)
    // Remembered so that hover and focus state survives recomposition; this same instance is
    // passed to clickable, which is where its interactions come from.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHighlighted = forceHighlighted || isHovered || isFocused

    // Order sets precedence: disabled beats selected, which beats highlighted. A selected item
    // under the pointer keeps the active color, and a disabled selected item shows the base text
    // color at 45% alpha.
    val iconColorTarget =
        when {
            disabled -> tokens.horizontalText.copy(alpha = 0.45f)
            selected -> tokens.horizontalTextActive
            isHighlighted -> tokens.horizontalTextHover
            else -> tokens.horizontalText
        }
    // Same branches and order as the icon target, so icon and text move to the same color.
    val textColorTarget =
        when {
            disabled -> tokens.horizontalText.copy(alpha = 0.45f)
            selected -> tokens.horizontalTextActive
            isHighlighted -> tokens.horizontalTextHover
            else -> tokens.horizontalText
        }
    // When the target changes during an animation, it continues from the current color toward the
    // new target.
    val iconColor by animateColorAsState(
        targetValue = iconColorTarget,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationFast,
            easing = NativeMenuEasing,
        ),
        label = "nativeMenuHorizontalIconColor",
    )
    val textColor by animateColorAsState(
        targetValue = textColorTarget,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationFast,
            easing = NativeMenuEasing,
        ),
        label = "nativeMenuHorizontalTextColor",
    )

    // The caller's modifier goes on this outer box; the inner row repeats the 42dp minimum so the
    // clickable area is at least that tall.
    Box(
        modifier = modifier.heightIn(min = 42.dp),
    ) {
        // A null indication means no ripple, so the color animation is the only visual feedback.
        // When the item is disabled, clicks are not delivered.
        Row(
            modifier =
                Modifier
                    .heightIn(min = 42.dp)
                    .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = !disabled,
                        onClick = { onClick() },
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed-size box keeps leading content at iconSize and centered within it.
            if (leading != null) {
                Box(
                    modifier = Modifier.size(iconSize),
                    contentAlignment = Alignment.Center,
                ) {
                    // Leading content that reads LocalContentColor picks up the animated icon
                    // color.
                    CompositionLocalProvider(LocalContentColor provides iconColor) {
                        leading()
                    }
                }
            }
            // A custom renderer gets the node itself and receives the text color only through
            // LocalContentColor; otherwise the plain text is drawn at 14sp with the color passed
            // directly.
            if (renderLabel != null) {
                NativeMenuNoWrapLabel {
                    CompositionLocalProvider(LocalContentColor provides textColor) {
                        renderLabel(node)
                    }
                }
            } else {
                NativeEllipsis(
                    text = text,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                )
            }
            // Trailing content gets no color provider, so it sees whatever LocalContentColor is
            // already in scope.
            if (trailing != null) {
                trailing()
            }
        }
    }
}
