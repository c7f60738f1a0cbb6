/*
 * Renders a horizontal breadcrumb trail from item specs, which are either passed as a list or
 * collected by running a scope lambda. Each item becomes a link row, optionally followed by a
 * separator. The link animates its text and background colors from hover and press state. A click
 * runs the item's callback, then navigates through the router from LocalNativeRouter or opens an
 * href through the external URI handler. Every color, size and spacing comes from the breadcrumb
 * tokens in NativeThemeDefaults. A shared text provider sets both the content color and a merged
 * text style, so the icons and text inside agree.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.LocalNativeExternalUriHandler
import xyz.valmevex.compose.nativeui.theme.NativeBreadcrumbTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Both color animations in the link share this easing, so text and background change in step.
 */
private val NativeBreadcrumbEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
fun NativeBreadcrumb(
    modifier: Modifier = Modifier,
    separator: String = "/",
    content: NativeBreadcrumbScope.() -> Unit,
) {
    // The scope is rebuilt on every recomposition by running content against it, and nothing is
    // remembered, so the trail always reflects the lambda's current output.
    val scope = NativeBreadcrumbScope().apply(content)
    NativeBreadcrumb(items = scope.items, modifier = modifier, separator = separator)
}

@Composable
fun NativeBreadcrumb(
    items: List<NativeBreadcrumbItemSpec>,
    modifier: Modifier = Modifier,
    separator: String = "/",
) {
    // Tokens are read once here and passed down, so items and separators draw from the same set.
    val tokens = NativeThemeDefaults.semantic.breadcrumb
    // The base line height is the font size times the ratio. For example, 14sp with a ratio of 1.5
    // gives 21sp.
    NativeBreadcrumbTextProvider(
        color = tokens.itemTextColor,
        style = TextStyle(
            color = tokens.itemTextColor,
            fontSize = tokens.fontSize,
            lineHeight = tokens.fontSize.nativeBreadcrumbLineHeight(tokens.itemLineHeightRatio),
        ),
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the final index counts as last. An empty list yields an empty Row.
            items.forEachIndexed { index, item ->
                NativeBreadcrumbItem(
                    item = item,
                    isLast = index == items.lastIndex,
                    defaultSeparator = separator,
                    tokens = tokens,
                )
            }
        }
    }
}

@Composable
private fun NativeBreadcrumbItem(
    item: NativeBreadcrumbItemSpec,
    isLast: Boolean,
    defaultSeparator: String,
    tokens: NativeBreadcrumbTokens,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        NativeBreadcrumbLink(item = item, isLast = isLast, tokens = tokens)
        // Items A, B and C with default settings render as A / B / C. The last item never gets a
        // trailing separator, even when showSeparator is true.
        if (item.showSeparator && !isLast) {
            NativeBreadcrumbSeparator(
                item = item,
                defaultSeparator = defaultSeparator,
                tokens = tokens,
            )
        }
    }
}

@Composable
private fun NativeBreadcrumbLink(
    item: NativeBreadcrumbItemSpec,
    isLast: Boolean,
    tokens: NativeBreadcrumbTokens,
) {
    val router = LocalNativeRouter.current
    val externalUriHandler = LocalNativeExternalUriHandler.current
    val scope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // This is false when the item has no route target or no router is provided.
    val routeActive = item.to?.let { target -> router?.isActive(target) == true } ?: false
    // The last item always renders in the active color and weight, whether or not its route
    // matches.
    val active = isLast || routeActive
    // Click handling is independent of item.clickable. That flag only drives the hover and press
    // visuals and the pointer icon, while a handler is attached whenever any action exists,
    // including on the last item.
    val hasClickAction = item.onClick != null || item.href != null || item.to != null
    val clickableVisual = item.clickable && !isLast
    // Precedence is active, then pressed, then hovered. Hover and press colors apply only to
    // visually clickable items.
    val textColor by animateColorAsState(
        targetValue = when {
            active -> tokens.itemTextColorActive
            pressed && clickableVisual -> tokens.itemTextColorPressed
            hovered && clickableVisual -> tokens.itemTextColorHover
            else -> tokens.itemTextColor
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeBreadcrumbEasing,
        ),
        label = "nativeBreadcrumbItemColor",
    )
    val backgroundColor by animateColorAsState(
        targetValue = when {
            pressed && clickableVisual -> tokens.itemColorPressed
            hovered && clickableVisual -> tokens.itemColorHover
            else -> tokens.itemColorHover.copy(alpha = 0f)
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeBreadcrumbEasing,
        ),
        label = "nativeBreadcrumbItemBackground",
    )
    val shape = RoundedCornerShape(tokens.itemBorderRadius)
    // Active items take fontWeightActive. Other items keep whatever weight the base style carries.
    NativeBreadcrumbTextProvider(
        color = textColor,
        style = LocalTextStyle.current.copy(
            color = textColor,
            fontWeight = if (active) FontWeight(tokens.fontWeightActive) else LocalTextStyle.current.fontWeight,
        ),
    ) {
        val onClick: (() -> Unit)? = if (hasClickAction) {
            // The handler is rebuilt only when the item, router, link handler or scope changes.
            remember(item, router, externalUriHandler, scope) {
                {
                    // The item's own callback runs before any navigation, so a single click can
                    // trigger both.
                    item.onClick?.invoke()
                    val to = item.to
                    val href = item.href
                    // A route target takes precedence over an href when a router is present.
                    if (to != null && router != null) {
                        if (item.replace) {
                            router.replace(to)
                        } else {
                            router.navigate(to)
                        }
                    } else if (href != null) {
                        scope.launch {
                            externalUriHandler.open(href)
                        }
                    }
                }
            }
        } else null
        // Clipping before the background keeps the fill inside the rounded shape. Hover is tracked
        // on every item, so hover state is collected even without a click handler.
        val itemModifier = Modifier
            .clip(shape)
            .background(backgroundColor, shape)
            .hoverable(interactionSource)
            .then(if (clickableVisual) Modifier.pointerHoverIcon(nativeClickablePointerIcon(true)) else Modifier)
            .then(
                if (onClick != null) {
                    // This shares the same interaction source, so presses feed the color
                    // animations. Indication is null because the color change is the only
                    // feedback.
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick,
                    )
                } else Modifier
            )
        Row(
            modifier = itemModifier.padding(tokens.itemPadding),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon sits centered in a square of iconSize, whatever size it would take on its
            // own.
            item.icon?.let { icon ->
                Box(
                    modifier = Modifier.size(tokens.iconSize),
                    contentAlignment = Alignment.Center,
                ) {
                    icon()
                }
            }
            when {
                // Custom content takes precedence over text. With neither, only the icon (if any)
                // is shown.
                item.content != null -> item.content.invoke(this)
                item.text != null -> Text(text = item.text)
                else -> Unit
            }
        }
    }
}

@Composable
private fun NativeBreadcrumbSeparator(
    item: NativeBreadcrumbItemSpec,
    defaultSeparator: String,
    tokens: NativeBreadcrumbTokens,
) {
    Box(
        modifier = Modifier.padding(
            horizontal = tokens.separatorMarginHorizontal,
            vertical = 0.dp,
        ),
        contentAlignment = Alignment.Center,
    ) {
        NativeBreadcrumbTextProvider(
            color = tokens.separatorColor,
            style = LocalTextStyle.current.copy(
                color = tokens.separatorColor,
            ),
        ) {
            // The order is separatorContent, then the item's separator string, then the
            // breadcrumb-wide default.
            if (item.separatorContent != null) {
                item.separatorContent.invoke()
            } else {
                Text(text = item.separator ?: defaultSeparator)
            }
        }
    }
}

@Composable
private fun NativeBreadcrumbTextProvider(
    color: Color,
    style: TextStyle,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides color) {
        // Merging keeps any outer style fields that the given style leaves unset.
        ProvideTextStyle(LocalTextStyle.current.merge(style), content)
    }
}

// Line height never goes below the font size itself.
private fun TextUnit.nativeBreadcrumbLineHeight(ratio: Float): TextUnit {
    // For example, 12sp with a ratio of 1.4 gives 16.8sp. An unspecified font size produces an
    // unspecified line height, leaving it to the inherited style.
    return if (isSpecified) (value * ratio.coerceAtLeast(1f)).sp else TextUnit.Unspecified
}
