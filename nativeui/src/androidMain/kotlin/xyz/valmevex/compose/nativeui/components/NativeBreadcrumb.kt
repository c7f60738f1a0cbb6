/*
 * Renders a horizontal breadcrumb trail whose look comes from the theme's breadcrumb tokens. The
 * builder overload runs a scope lambda to collect item specs and hands them to the list overload,
 * which lays them out in a Row and flags only the final item as last. Each item is a link whose
 * text and background colors animate from hover, press and active state; a click runs onClick and
 * then either navigates through the router or opens an external URI. Color and text style flow
 * down through a provider that sets LocalContentColor and merges into LocalTextStyle, so inner
 * providers refine outer ones.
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
 * Shared by the text color and background animations so both follow the same curve.
 */
private val NativeBreadcrumbEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

@Composable
fun NativeBreadcrumb(
    modifier: Modifier = Modifier,
    separator: String = "/",
    content: NativeBreadcrumbScope.() -> Unit,
) {
    // A new scope is built on every recomposition. The content lambda is not composable, so it
    // only gathers specs.
    val scope = NativeBreadcrumbScope().apply(content)
    NativeBreadcrumb(items = scope.items, modifier = modifier, separator = separator)
}

@Composable
fun NativeBreadcrumb(
    items: List<NativeBreadcrumbItemSpec>,
    modifier: Modifier = Modifier,
    separator: String = "/",
) {
    val tokens = NativeThemeDefaults.semantic.breadcrumb

    NativeBreadcrumbTextProvider(
        color = tokens.itemTextColor,
        textStyle = TextStyle(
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
            // An empty list renders an empty Row.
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
        // The separator belongs to the item before it, so hiding it on one item removes only the
        // gap after that item.
        if (item.showSeparator && !isLast) {
            NativeBreadcrumbSeparator(item = item, defaultSeparator = defaultSeparator, tokens = tokens)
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
    val target = item.to
    val activeByRoute = target != null && router?.isActive(target) == true
    // The last item always shows as active, whether or not it has a route.
    val active = isLast || activeByRoute
    // hasAction decides whether a click handler is attached, while interactive only drives hover
    // and press colors and the pointer icon; the two are computed separately.
    val hasAction = item.onClick != null || item.href != null || item.to != null
    val interactive = item.clickable && !isLast
    val color by animateColorAsState(
        targetValue = when {
            active -> tokens.itemTextColorActive
            pressed && interactive -> tokens.itemTextColorPressed
            hovered && interactive -> tokens.itemTextColorHover
            else -> tokens.itemTextColor
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeBreadcrumbEasing,
        ),
        label = "nativeBreadcrumbItemColor",
    )
    val background by animateColorAsState(
        targetValue = when {
            pressed && interactive -> tokens.itemColorPressed
            hovered && interactive -> tokens.itemColorHover
            else -> tokens.itemColorHover.copy(alpha = 0f)
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeBreadcrumbEasing,
        ),
        label = "nativeBreadcrumbItemBackground",
    )
    val shape = RoundedCornerShape(tokens.itemBorderRadius)

    val haloModifier = Modifier
        .clip(shape)
        .background(background, shape)
        .hoverable(interactionSource)
        .then(if (interactive) Modifier.pointerHoverIcon(nativeClickablePointerIcon(true)) else Modifier)
    val clickModifier = if (hasAction) {
        // No ripple indication; press feedback comes from the animated background driven by this
        // interaction source.
        Modifier.clickable(interactionSource = interactionSource, indication = null) {
            // onClick runs first, and any navigation or URI opening follows it.
            item.onClick?.invoke()
            val to = item.to
            val href = item.href
            when {
                // A route takes priority over href; if the item has a route but no router is
                // present, href is used when set.
                to != null && router != null -> {
                    if (item.replace) router.replace(to) else router.navigate(to)
                }
                // The open call runs in the composition's coroutine scope, which is cancelled when
                // this link leaves composition.
                href != null -> scope.launch { externalUriHandler.open(href) }
            }
        }
    } else {
        Modifier
    }

    NativeBreadcrumbTextProvider(
        color = color,
        textStyle = LocalTextStyle.current.copy(
            color = color,
            fontWeight = if (active) FontWeight(tokens.fontWeightActive) else LocalTextStyle.current.fontWeight,
        ),
    ) {
        Row(
            modifier = haloModifier
                .then(clickModifier)
                .padding(tokens.itemPadding),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item.icon?.let { icon ->
                Box(modifier = Modifier.size(tokens.iconSize), contentAlignment = Alignment.Center) {
                    icon()
                }
            }
            when {
                // Custom content takes precedence over text; with neither, only the icon (if any)
                // is shown.
                item.content != null -> item.content.invoke(this)
                item.text != null -> Text(text = item.text)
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
        modifier = Modifier.padding(horizontal = tokens.separatorMarginHorizontal),
        contentAlignment = Alignment.Center,
    ) {
        NativeBreadcrumbTextProvider(
            color = tokens.separatorColor,
            textStyle = LocalTextStyle.current.copy(color = tokens.separatorColor),
        ) {
            // Resolution order is custom separator content, then the item's separator string, then
            // the trail-wide default.
            item.separatorContent?.invoke() ?: Text(text = item.separator ?: defaultSeparator)
        }
    }
}

@Composable
private fun NativeBreadcrumbTextProvider(
    color: Color,
    textStyle: TextStyle,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides color) {
        // Merging means only the specified fields of textStyle override the inherited style;
        // unspecified fields keep their outer values.
        ProvideTextStyle(LocalTextStyle.current.merge(textStyle), content)
    }
}

// Line height is the font size scaled by the ratio, never smaller than the font size itself.
private fun TextUnit.nativeBreadcrumbLineHeight(ratio: Float): TextUnit {
    // An unspecified font size yields an unspecified line height, so the inherited style decides
    // it.
    return if (isSpecified) (value * ratio.coerceAtLeast(1.0f)).sp else TextUnit.Unspecified
}
