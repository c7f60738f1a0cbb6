/*
 * Renders a themed vertical list whose optional header and footer wrap rows built from
 * NativeListItem values, all styled from NativeThemeDefaults list tokens. The builder overload
 * collects items through NativeListScope and forwards them to the item-list overload. That
 * overload hands a row-emitting lambda to NativeListContainer, which draws the rounded background,
 * optional border and clipping, and places header, rows and footer under one text style. Each row
 * tracks hover through its own interaction source and animates its fill and bottom divider. The
 * bordered and hoverable flags decide horizontal padding throughout, and the footer's presence
 * decides whether the last row shows a divider.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeListTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Standard ease-in-out curve shared by the row fill and divider color animations, so both fade in
 * step.
 */
private val NativeListEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Rows get a divider unless showDivider is false. The last row gets none only when no footer
 * follows it, because a footer has no top divider of its own.
 */
@Composable
fun NativeList(
    items: List<NativeListItem>,
    modifier: Modifier = Modifier,
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = false,
    clickable: Boolean = false,
    hoverable: Boolean = false,
    showDivider: Boolean = true,
    header: (@Composable BoxScope.() -> Unit)? = null,
    footer: (@Composable BoxScope.() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.list

    NativeListContainer(
        modifier = modifier,
        tokens = tokens,
        size = size,
        bordered = bordered,
        hoverable = hoverable,
        hasDefaultContent = items.isNotEmpty(),
        header = header,
        footer = footer,
    ) {
        items.forEachIndexed { index, item ->
            NativeListItemView(
                item = item,
                index = index,
                isLastChild = index == items.lastIndex && footer == null,
                tokens = tokens,
                size = size,
                bordered = bordered,
                clickable = clickable,
                hoverable = hoverable,
                showDivider = showDivider,
            )
        }
    }
}

/**
 * Runs content on a fresh NativeListScope at every composition and passes the items it gathered to
 * the list overload. Content is a plain lambda, not a composable one, so it can only register
 * items, not emit UI.
 */
@Composable
fun NativeList(
    modifier: Modifier = Modifier,
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = false,
    clickable: Boolean = false,
    hoverable: Boolean = false,
    showDivider: Boolean = true,
    header: (@Composable BoxScope.() -> Unit)? = null,
    footer: (@Composable BoxScope.() -> Unit)? = null,
    content: NativeListScope.() -> Unit,
) {
    val scope = NativeListScope().apply(content)
    NativeList(
        items = scope.items,
        modifier = modifier,
        size = size,
        bordered = bordered,
        clickable = clickable,
        hoverable = hoverable,
        showDivider = showDivider,
        header = header,
        footer = footer,
    )
}

/**
 * Header, rows and footer are stacked inside one Column that shares the container shape.
 */
@Composable
internal fun NativeListContainer(
    modifier: Modifier,
    tokens: NativeListTokens,
    size: NativeSize,
    bordered: Boolean,
    hoverable: Boolean,
    hasDefaultContent: Boolean,
    header: (@Composable BoxScope.() -> Unit)?,
    footer: (@Composable BoxScope.() -> Unit)?,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(tokens.borderRadius)
    // Background and border are applied before clip. Clip therefore affects only the children,
    // keeping row hover fills inside the rounded corners.
    val baseModifier = modifier
        .fillMaxWidth()
        .background(tokens.color, shape)
        .then(
            if (bordered) Modifier.border(tokens.dividerWidth, tokens.borderColor, shape) else Modifier
        )
        .clip(shape)

    Column(modifier = baseModifier) {
        NativeListTextProvider(tokens = tokens) {
            // The header gets horizontal padding only when the rows do (bordered or hoverable),
            // which keeps their edges aligned.
            header?.let { hdr ->
                val padded = bordered || hoverable
                // The header draws a bottom divider only if something follows it. A list with no
                // items and no footer shows the header without a line.
                val hasBottomDivider = hasDefaultContent || footer != null
                NativeListHeaderFooter(
                    tokens = tokens,
                    size = size,
                    padded = padded,
                    hasBottomDivider = hasBottomDivider,
                    content = hdr,
                )
            }
            content()
            // The footer never draws a divider. The row above it supplies the separating line.
            footer?.let { ftr ->
                val padded = bordered || hoverable
                NativeListHeaderFooter(
                    tokens = tokens,
                    size = size,
                    padded = padded,
                    hasBottomDivider = false,
                    content = ftr,
                )
            }
        }
    }
}

/**
 * Applies the optional bottom line before padding, so the line spans the full width, not just the
 * padded content area.
 */
@Composable
private fun NativeListHeaderFooter(
    tokens: NativeListTokens,
    size: NativeSize,
    padded: Boolean,
    hasBottomDivider: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    val boxModifier = Modifier
        .fillMaxWidth()
        .then(
            if (hasBottomDivider) {
                Modifier.nativeListBottomBorder(tokens.dividerWidth, tokens.borderColor)
            } else {
                Modifier
            }
        )
        .padding(nativeListHeaderFooterPadding(tokens, size, padded))

    Box(modifier = boxModifier, content = content)
}

@Composable
private fun NativeListItemView(
    item: NativeListItem,
    index: Int,
    isLastChild: Boolean,
    tokens: NativeListTokens,
    size: NativeSize,
    bordered: Boolean,
    clickable: Boolean,
    hoverable: Boolean,
    showDivider: Boolean,
) {
    // Keyed on item key and index, so reordering or changing an item's key creates a new source
    // and drops any stale hover state.
    val source = remember(item.key, index) { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Rounded row corners only in hoverable mode, where the hover fill is visible as a separate
    // shape.
    val rowRadius = if (hoverable) tokens.borderRadius else 0.dp
    val rowShape = RoundedCornerShape(rowRadius)

    val fill by animateColorAsState(
        targetValue = if (hoverable && hovered) tokens.colorHover else tokens.color,
        animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeListEasing),
        label = "nativeListItemBackground",
    )
    val divider by animateColorAsState(
        targetValue = when {
            // Hides the divider when dividers are off, on the last row, or while the row shows its
            // hover fill. The line fades to transparent instead of being removed.
            !showDivider || isLastChild || (hoverable && hovered) -> Color.Transparent
            else -> tokens.borderColor
        },
        animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeListEasing),
        label = "nativeListItemDivider",
    )

    // A list-wide clickable flag only changes the pointer icon and enables hover tracking. An
    // actual click handler is attached only when the item has onClick.
    val showClicked = clickable || item.onClick != null
    val clickableModifier = if (item.onClick != null) {
        // Uses the same source as hoverable with no indication, so feedback comes only from the
        // animated fill, not a ripple.
        Modifier.clickable(
            interactionSource = source,
            indication = null,
        ) { item.onClick?.invoke() }
    } else {
        Modifier
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(fill, rowShape)
            .hoverable(source, enabled = hoverable || showClicked)
            .pointerHoverIcon(nativeClickablePointerIcon(showClicked))
            .then(clickableModifier),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(nativeListItemPadding(tokens, size, padded = bordered || hoverable)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item.prefix?.let { prefix ->
                Row(
                    modifier = Modifier.padding(end = tokens.prefixMarginEnd),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    prefix()
                }
            }

            // Content takes all width left after prefix and suffix, which keep their natural size.
            Column(modifier = Modifier.weight(1f)) {
                item.content(this)
            }

            item.suffix?.let { suffix ->
                Row(
                    modifier = Modifier.padding(start = tokens.suffixMarginStart),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    suffix()
                }
            }
        }

        // Overlays the row's bottom edge instead of adding height, so fading the divider never
        // shifts the layout.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(tokens.dividerWidth)
                .background(divider),
        )
    }
}

/**
 * Sets both LocalContentColor and a merged text style. Icons and text in items then pick up the
 * token color unless they override it.
 */
@Composable
private fun NativeListTextProvider(
    tokens: NativeListTokens,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(color = tokens.textColor, fontSize = tokens.fontSize),
            ),
            content = content,
        )
    }
}

/**
 * Medium takes its vertical padding from tokens, while other sizes use fixed values. For example,
 * Small with padded false gives 10dp vertical and 0dp horizontal.
 */
private fun nativeListItemPadding(
    tokens: NativeListTokens,
    size: NativeSize,
    padded: Boolean,
): PaddingValues {
    val vertical = when (size) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> tokens.itemPaddingVertical
        NativeSize.Large -> 14.dp
    }
    val horizontal = if (padded) tokens.itemPaddingHorizontal else 0.dp
    return PaddingValues(horizontal = horizontal, vertical = vertical)
}

/**
 * The third argument receives the padded value from NativeListHeaderFooter (bordered or
 * hoverable), so header and footer follow the same horizontal rule as rows.
 */
private fun nativeListHeaderFooterPadding(
    tokens: NativeListTokens,
    size: NativeSize,
    bordered: Boolean,
): PaddingValues {
    val vertical = when (size) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> tokens.headerFooterPaddingVertical
        NativeSize.Large -> 14.dp
    }
    val horizontal = if (bordered) tokens.itemPaddingHorizontal else 0.dp
    return PaddingValues(horizontal = horizontal, vertical = vertical)
}

/**
 * Draws the line after the content, so it appears on top of it.
 */
private fun Modifier.nativeListBottomBorder(
    width: Dp,
    color: Color,
): Modifier = drawWithContent {
    drawContent()
    // Centers the stroke half a width above the bottom so it stays inside the bounds. A height of
    // 40px and a width of 2px give y = 39, covering 38 to 40.
    val y = size.height - width.toPx() / 2f
    drawLine(
        color = color,
        start = Offset(0f, y),
        end = Offset(size.width, y),
        strokeWidth = width.toPx(),
    )
}
