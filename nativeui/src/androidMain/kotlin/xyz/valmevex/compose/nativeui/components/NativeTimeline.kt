/*
 * Renders a list of timeline items either as a vertical column or as a horizontal row. The public
 * composable picks size-dependent icon and title metrics from the theme tokens and emits one keyed
 * item per entry. A vertical item stacks a marker axis and a content column inside one Box and
 * draws the connector line behind them. A horizontal item uses a SubcomposeLayout: it measures the
 * content first and then sizes the axis row to match. Markers, text styling and dashed lines are
 * resolved per item from its type, color and line type.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativeui.theme.NativeTimelineTokens
import xyz.valmevex.compose.nativeui.theme.NativeTimelineToneTokens

/**
 * Main entry point. Every NativeSize other than Large falls back to the medium tokens, and isLast
 * is worked out per index so that only the final item gets no connector line; an empty list emits
 * an empty Row or Column.
 */
@Composable
fun NativeTimeline(
    modifier: Modifier = Modifier,
    horizontal: Boolean = false,
    itemPlacement: NativeTimelineItemPlacement = NativeTimelineItemPlacement.Left,
    size: NativeSize = NativeSize.Medium,
    iconSize: Dp? = null,
    items: List<NativeTimelineItemSpec>,
) {
    val tokens = NativeThemeDefaults.semantic.timeline
    // An explicit iconSize always wins over the size-based token.
    val resolvedIconSize = iconSize ?: if (size == NativeSize.Large) {
        tokens.iconSizeLarge
    } else {
        tokens.iconSizeMedium
    }
    val titleFontSize = if (size == NativeSize.Large) {
        tokens.titleFontSizeLarge
    } else {
        tokens.titleFontSizeMedium
    }
    val titleMarginTop = if (size == NativeSize.Large) {
        tokens.titleMarginTopLarge
    } else {
        tokens.titleMarginTopMedium
    }
    // Approximates the title's first line height as 1.25 times its font size; for example, 16sp at
    // density and font scale 1 gives 20dp. Only vertical items use it, to center the marker on
    // that line.
    val titleLineHeight = with(LocalDensity.current) { titleFontSize.toDp() * 1.25f }

    if (horizontal) {
        // An unbounded wrapContentWidth lets the row measure wider than the width it is given, so
        // each item keeps its natural width instead of being squeezed.
        Row(
            modifier = modifier.wrapContentWidth(Alignment.Start, unbounded = true),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Keying keeps each item's composition state attached to the item when the list
            // changes order, as long as the items carry keys.
            items.forEachIndexed { index, item ->
                key(nativeTimelineCompositionKey(item.key, index)) {
                    NativeTimelineItemHorizontal(
                        item = item,
                        isLast = index == items.lastIndex,
                        tokens = tokens,
                        iconSize = resolvedIconSize,
                        titleFontSize = titleFontSize,
                        titleMarginTop = titleMarginTop,
                    )
                }
            }
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Same keying as the horizontal branch; placement applies only to vertical items.
            items.forEachIndexed { index, item ->
                key(nativeTimelineCompositionKey(item.key, index)) {
                    NativeTimelineItemVertical(
                        item = item,
                        isLast = index == items.lastIndex,
                        placement = itemPlacement,
                        tokens = tokens,
                        iconSize = resolvedIconSize,
                        titleFontSize = titleFontSize,
                        titleMarginTop = titleMarginTop,
                        titleLineHeight = titleLineHeight,
                    )
                }
            }
        }
    }
}

/**
 * Builder overload. The content lambda runs on a new NativeTimelineScope on every composition, and
 * the collected items go to the list-based overload.
 */
@Composable
fun NativeTimeline(
    modifier: Modifier = Modifier,
    horizontal: Boolean = false,
    itemPlacement: NativeTimelineItemPlacement = NativeTimelineItemPlacement.Left,
    size: NativeSize = NativeSize.Medium,
    iconSize: Dp? = null,
    content: NativeTimelineScope.() -> Unit,
) {
    val scope = NativeTimelineScope().apply(content)
    NativeTimeline(
        modifier = modifier,
        horizontal = horizontal,
        itemPlacement = itemPlacement,
        size = size,
        iconSize = iconSize,
        items = scope.items,
    )
}

// Uses the item's own key when it has one, otherwise its position in the list.
private fun nativeTimelineCompositionKey(key: Any?, index: Int): NativeTimelineCompositionKey =
    if (key != null) {
        NativeTimelineCompositionKey.Explicit(key)
    } else {
        NativeTimelineCompositionKey.Positional(index)
    }

/**
 * The connector is drawn behind the whole Box, from the bottom of the marker to the Box's bottom
 * edge, which includes the content's bottom margin. Its end therefore meets the top of the next
 * item.
 */
@Composable
private fun NativeTimelineItemVertical(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    placement: NativeTimelineItemPlacement,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
    titleLineHeight: Dp,
) {
    // Content padding is always icon plus gap on the axis side. The axis box is narrowed to the
    // icon width for Right placement because the marker sits at the axis box's top-left, so a
    // narrow box aligned TopRight puts the marker flush with the right edge.
    val axisWidth = iconSize + tokens.timelineGap
    val timelineAxisWidth = when (placement) {
        NativeTimelineItemPlacement.Left -> axisWidth
        NativeTimelineItemPlacement.Right -> iconSize
    }
    val contentModifier = when (placement) {
        NativeTimelineItemPlacement.Left -> Modifier
            .fillMaxWidth()
            .absolutePadding(left = axisWidth)
        NativeTimelineItemPlacement.Right -> Modifier
            .fillMaxWidth()
            .absolutePadding(right = axisWidth)
    }
    // Can come out negative when the icon is taller than the title line; see
    // nativeTimelineIconTop.
    val iconTop = nativeTimelineIconTop(
        titleMarginTop = titleMarginTop,
        titleLineHeight = titleLineHeight,
        iconSize = iconSize,
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = iconSize + tokens.itemMarginBottom)
            .drawBehind {
                // The line starts at the marker's bottom edge; for example, iconTop 2dp and icon
                // 20dp start it at 22dp.
                val startY = iconTop.toPx() + iconSize.toPx()
                val centerX = when (placement) {
                    NativeTimelineItemPlacement.Left -> iconSize.toPx() / 2f
                    // Uses absolute coordinates, which match the AbsoluteAlignment used below, so
                    // Right placement stays on the right in RTL too. Here size.width is the Box's
                    // full width.
                    NativeTimelineItemPlacement.Right -> size.width - (iconSize.toPx() / 2f)
                }
                // Nothing is drawn for the last item, or when the Box is too short to reach below
                // the marker.
                if (!isLast && size.height > startY) {
                    drawLine(
                        color = tokens.lineColor,
                        start = Offset(centerX, startY),
                        end = Offset(centerX, size.height),
                        strokeWidth = tokens.lineWidth.toPx(),
                        pathEffect = nativeTimelinePathEffect(item = item, tokens = tokens),
                        cap = StrokeCap.Butt,
                    )
                }
            },
    ) {
        NativeTimelineAxis(
            item = item,
            tokens = tokens,
            iconSize = iconSize,
            iconTop = iconTop,
            modifier = Modifier
                .align(
                    when (placement) {
                        NativeTimelineItemPlacement.Left -> AbsoluteAlignment.TopLeft
                        NativeTimelineItemPlacement.Right -> AbsoluteAlignment.TopRight
                    },
                )
                .width(timelineAxisWidth),
        )
        NativeTimelineContent(
            item = item,
            tokens = tokens,
            titleFontSize = titleFontSize,
            titleMarginTop = titleMarginTop,
            modifier = contentModifier,
            horizontalAlignment = when (placement) {
                NativeTimelineItemPlacement.Left -> AbsoluteAlignment.Left
                NativeTimelineItemPlacement.Right -> AbsoluteAlignment.Right
            },
        )
    }
}

@Composable
private fun NativeTimelineItemHorizontal(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
) {
    NativeTimelineHorizontalLayout(
        item = item,
        isLast = isLast,
        tokens = tokens,
        iconSize = iconSize,
        titleFontSize = titleFontSize,
        titleMarginTop = titleMarginTop,
    )
}

@Composable
private fun NativeTimelineHorizontalLayout(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
) {
    // The content is measured first so the axis row can be as wide as the content.
    SubcomposeLayout { constraints: Constraints ->
        val contentConstraints = constraints.copy(
            minWidth = 0,
            minHeight = 0,
        )
        // Content is measured with its minimums reset to zero so that it reports its natural
        // width. It drops the bottom margin because horizontal spacing comes from the end padding
        // instead.
        val contentPlaceable = subcompose("content") {
            NativeTimelineContent(
                item = item,
                tokens = tokens,
                titleFontSize = titleFontSize,
                titleMarginTop = titleMarginTop,
                modifier = Modifier.padding(top = tokens.horizontalContentGap),
                horizontalAlignment = Alignment.Start,
                includeBottomMargin = false,
            )
        }.first().measure(contentConstraints)
        // The axis is never narrower than icon plus gap, which leaves room for some line after the
        // marker. For example, content 80px and icon plus gap 36px give itemWidth 80, and an end
        // padding of 16px makes the axis 96px.
        val minAxisWidth = (iconSize + tokens.timelineGap).roundToPx()
        val itemWidth = maxOf(contentPlaceable.width, minAxisWidth)
        val axisWidth = itemWidth + tokens.horizontalItemPaddingEnd.roundToPx()
        // The axis is composed only after the content is measured, so it can get an exact fixed
        // width.
        val axisPlaceable = subcompose("axis") {
            NativeTimelineAxisHorizontal(
                item = item,
                isLast = isLast,
                tokens = tokens,
                iconSize = iconSize,
                modifier = Modifier.width(axisWidth.toDp()),
            )
        }.first().measure(Constraints.fixedWidth(axisWidth))
        val layoutWidth = axisWidth
        // The item is the axis stacked on top of the content, as wide as the axis.
        val layoutHeight = axisPlaceable.height + contentPlaceable.height
        layout(layoutWidth, layoutHeight) {
            // The axis spans the full width, so plain place is enough. placeRelative mirrors the
            // content in RTL, so it hugs the right edge when it is narrower than the axis.
            axisPlaceable.place(0, 0)
            contentPlaceable.placeRelative(0, axisPlaceable.height)
        }
    }
}

@Composable
private fun NativeTimelineAxis(
    modifier: Modifier,
    item: NativeTimelineItemSpec,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    iconTop: Dp,
) {
    // Padding cannot be negative, so a positive iconTop becomes top padding and a negative one
    // becomes an upward offset. For example, -4dp gives padding 0 and offset -4dp.
    val iconPaddingTop = iconTop.coerceAtLeast(0.dp)
    val iconOffsetY = iconTop.coerceAtMost(0.dp)
    // The axis only holds the marker. The connector line is drawn by the parent item's Box.
    Box(
        modifier = modifier.height(iconSize + tokens.itemMarginBottom),
    ) {
        NativeTimelineMarker(
            item = item,
            tokens = tokens,
            iconSize = iconSize,
            modifier = Modifier
                .padding(top = iconPaddingTop)
                .offset(y = iconOffsetY)
                .align(AbsoluteAlignment.TopLeft),
        )
    }
}

@Composable
private fun NativeTimelineAxisHorizontal(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    modifier: Modifier,
) {
    // The height leaves the content gap under the marker. The line runs through the marker's
    // vertical center.
    Box(
        modifier = modifier
            .height(iconSize + tokens.horizontalContentGap)
            .drawBehind {
                val centerY = iconSize.toPx() / 2f
                // The marker is aligned TopStart, which flips in RTL, so the line bounds have to
                // follow the layout direction.
                val (startX, endX) = nativeTimelineHorizontalLineBounds(
                    width = size.width,
                    iconWidth = iconSize.toPx(),
                    layoutDirection = layoutDirection,
                )
                // Skips the line for the last item, and when the axis is no wider than the marker.
                if (!isLast && size.width > iconSize.toPx()) {
                    drawLine(
                        color = tokens.lineColor,
                        start = Offset(startX, centerY),
                        end = Offset(endX, centerY),
                        strokeWidth = tokens.lineWidth.toPx(),
                        pathEffect = nativeTimelinePathEffect(item = item, tokens = tokens),
                        cap = StrokeCap.Butt,
                    )
                }
            },
    ) {
        NativeTimelineMarker(
            item = item,
            tokens = tokens,
            iconSize = iconSize,
            modifier = Modifier.align(Alignment.TopStart),
        )
    }
}

@Composable
private fun NativeTimelineMarker(
    item: NativeTimelineItemSpec,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    modifier: Modifier,
) {
    // item.color, when set, overrides the tone for both the icon tint and the circle border.
    val tone = timelineTone(tokens = tokens, type = item.type)
    // A custom icon is centered in an iconSize box and tinted through LocalContentColor. Without
    // one, the marker is an outlined circle with a 2dp border.
    if (item.icon != null) {
        CompositionLocalProvider(
            LocalContentColor provides (item.color ?: tone.iconColor),
        ) {
            Box(
                modifier = modifier.size(iconSize),
                contentAlignment = Alignment.Center,
            ) {
                item.icon.invoke()
            }
        }
    } else {
        Box(
            modifier = modifier
                .size(iconSize)
                .border(
                    width = 2.dp,
                    color = item.color ?: tone.circleBorder,
                    shape = CircleShape,
                ),
        )
    }
}

@Composable
private fun NativeTimelineContent(
    item: NativeTimelineItemSpec,
    tokens: NativeTimelineTokens,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
    modifier: Modifier,
    horizontalAlignment: Alignment.Horizontal,
    includeBottomMargin: Boolean = true,
) {
    // The horizontal layout passes false here; vertical items keep the token margin under their
    // content.
    val itemMarginBottom = if (includeBottomMargin) {
        tokens.itemMarginBottom
    } else {
        0.dp
    }
    Column(
        modifier = modifier.padding(bottom = itemMarginBottom),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment,
    ) {
        // The title block appears only when a header slot or title text exists. A positive
        // titleMarginTop is applied as padding and a negative one as an offset, in the same split
        // as the marker.
        if (item.header != null || item.title != null) {
            NativeTimelineTextProvider(
                color = tokens.titleTextColor,
                fontSize = titleFontSize,
                fontWeight = tokens.titleFontWeight,
                modifier = Modifier
                    .padding(
                        top = titleMarginTop.coerceAtLeast(0.dp),
                        bottom = tokens.titleMarginBottom,
                    )
                    .offset(y = titleMarginTop.coerceAtMost(0.dp)),
            ) {
                // The header's invoke returns Unit, not null, so the fallback Text is used only
                // when header itself is null.
                item.header?.invoke() ?: Text(item.title.orEmpty())
            }
        }
        NativeTimelineTextProvider(
            color = tokens.contentTextColor,
            fontSize = tokens.contentFontSize,
            fontWeight = 400,
        ) {
            // The body is always emitted: if both defaultContent and content are null, an empty
            // Text is still composed.
            item.defaultContent?.invoke() ?: Text(item.content.orEmpty())
        }
        Spacer(modifier = Modifier.height(tokens.metaMarginTop))
        NativeTimelineTextProvider(
            color = tokens.metaTextColor,
            fontSize = 12.sp,
            fontWeight = 400,
        ) {
            // The footer slot wins. Otherwise the time's toString is shown, or an empty string
            // when time is null.
            item.footer?.invoke() ?: Text(item.time?.toString().orEmpty())
        }
    }
}

/**
 * An unspecified color falls back to the surrounding LocalContentColor. Providing the color both
 * as content color and in the merged text style keeps plain Text and custom slots consistent.
 * FontWeight requires a weight in 1..1000.
 */
@Composable
private fun NativeTimelineTextProvider(
    color: Color,
    fontSize: TextUnit,
    fontWeight: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val parentColor = LocalContentColor.current
    val resolvedColor = color.takeOrElse { parentColor }
    Box(modifier = modifier) {
        CompositionLocalProvider(LocalContentColor provides resolvedColor) {
            ProvideTextStyle(
                LocalTextStyle.current.merge(
                    TextStyle(
                        color = resolvedColor,
                        fontSize = fontSize,
                        fontWeight = FontWeight(fontWeight),
                    ),
                ),
                content = content,
            )
        }
    }
}

/**
 * Each of the five item types maps to its own tone token set.
 */
private fun timelineTone(
    tokens: NativeTimelineTokens,
    type: NativeTimelineItemType,
): NativeTimelineToneTokens = when (type) {
    NativeTimelineItemType.Default -> tokens.defaultTone
    NativeTimelineItemType.Success -> tokens.successTone
    NativeTimelineItemType.Error -> tokens.errorTone
    NativeTimelineItemType.Warning -> tokens.warningTone
    NativeTimelineItemType.Info -> tokens.infoTone
}

internal fun nativeTimelineIconTop(
    titleMarginTop: Dp,
    titleLineHeight: Dp,
    iconSize: Dp,
): Dp = titleMarginTop + titleLineHeight / 2f - iconSize / 2f

/**
 * In LTR the line runs from the marker's right edge to the end of the width; in RTL it runs from
 * width minus icon down to 0. For example, width 100 and icon 20 give (20, 100) and (80, 0). The
 * coercions keep the start inside the width.
 */
internal fun nativeTimelineHorizontalLineBounds(
    width: Float,
    iconWidth: Float,
    layoutDirection: LayoutDirection,
): Pair<Float, Float> = if (layoutDirection == LayoutDirection.Rtl) {
    Pair((width - iconWidth).coerceAtLeast(0f), 0f)
} else {
    Pair(iconWidth.coerceAtMost(width), width)
}

/**
 * Dashed lines split the interval evenly between dash and gap; for example, 8dp at density 2
 * becomes 16px, so 8px on and 8px off. Every other line type returns null, which draws a solid
 * line.
 */
private fun DrawScope.nativeTimelinePathEffect(
    item: NativeTimelineItemSpec,
    tokens: NativeTimelineTokens,
): PathEffect? = if (item.lineType == NativeTimelineLineType.Dashed) {
    PathEffect.dashPathEffect(
        floatArrayOf(
            tokens.dashedInterval.toPx() / 2f,
            tokens.dashedInterval.toPx() / 2f,
        ),
        phase = 0f,
    )
} else {
    null
}
