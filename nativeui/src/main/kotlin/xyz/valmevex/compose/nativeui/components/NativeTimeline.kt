/*
 * Renders a list of timeline items either as a vertical column or as a horizontal row. Each item
 * has a marker, a connector line to the next item and a text block. The DSL overload runs its
 * builder against a fresh NativeTimelineScope and passes the collected items to the list overload.
 * The list overload picks sizes from the theme tokens and chooses the vertical or the horizontal
 * item renderer. Both renderers share the marker, the content block, the tone lookup and the dash
 * effect. The vertical renderer and its axis both call nativeTimelineIconTop, so the marker and
 * the connector start stay in step.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.math.max
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativeui.theme.NativeTimelineTokens
import xyz.valmevex.compose.nativeui.theme.NativeTimelineToneTokens

/**
 * 用 trailing lambda 的 DSL 描述每个时间轴节点。
 */
@Composable
public fun NativeTimeline(
    modifier: Modifier = Modifier,
    horizontal: Boolean = false,
    itemPlacement: NativeTimelineItemPlacement = NativeTimelineItemPlacement.Left,
    size: NativeSize = NativeSize.Medium,
    iconSize: Dp? = null,
    content: NativeTimelineScope.() -> Unit,
) {
    // content is a plain receiver lambda, not a composable, so it runs right here on every
    // recomposition, and whatever is in scope.items afterwards is what gets rendered.
    val scope = NativeTimelineScope()
    scope.content()
    NativeTimeline(
        modifier = modifier,
        horizontal = horizontal,
        itemPlacement = itemPlacement,
        size = size,
        iconSize = iconSize,
        items = scope.items,
    )
}

/**
 * 时间线：每个节点由图标、连接线和内容组成，实际高度由内容决定。
 */
@Composable
public fun NativeTimeline(
    modifier: Modifier = Modifier,
    horizontal: Boolean = false,
    itemPlacement: NativeTimelineItemPlacement = NativeTimelineItemPlacement.Left,
    size: NativeSize = NativeSize.Medium,
    iconSize: Dp? = null,
    items: List<NativeTimelineItemSpec>,
) {
    val tokens = NativeThemeDefaults.semantic.timeline
    // An explicit iconSize always wins. Otherwise, every size other than Large falls back to the
    // medium token.
    val resolvedIconSize = iconSize ?: if (size == NativeSize.Large) {
        tokens.iconSizeLarge
    } else {
        tokens.iconSizeMedium
    }
    // The title font size and the title top margin follow the same rule: Large gets the large
    // tokens, and anything else gets the medium tokens.
    val titleFontSize = if (size == NativeSize.Large) tokens.titleFontSizeLarge else tokens.titleFontSizeMedium
    val titleMarginTop = if (size == NativeSize.Large) tokens.titleMarginTopLarge else tokens.titleMarginTopMedium
    if (horizontal) {
        // unbounded = true lets the row measure wider than its parent's max width and stay
        // anchored at the start, so extra items overflow past the end instead of being squeezed.
        Row(
            modifier = modifier.wrapContentWidth(align = Alignment.Start, unbounded = true),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Only the item at lastIndex gets isLast, which suppresses its connector. An empty
            // list renders an empty row or column.
            items.forEachIndexed { index, item ->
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
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            items.forEachIndexed { index, item ->
                NativeTimelineItemVertical(
                    item = item,
                    isLast = index == items.lastIndex,
                    placement = itemPlacement,
                    tokens = tokens,
                    iconSize = resolvedIconSize,
                    titleFontSize = titleFontSize,
                    titleMarginTop = titleMarginTop,
                )
            }
        }
    }
}

/**
 * Lays out one vertical item as a Box that overlays the axis column on the content. The connector
 * is drawn behind both, so the line grows with whatever height the content ends up having.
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
) {
    // The marker column plus gap. For example, a 16dp icon and a 12dp gap reserve 28dp that the
    // content must not overlap.
    val axisWidth = iconSize + tokens.timelineGap
    val contentModifier = when (placement) {
        NativeTimelineItemPlacement.Left -> Modifier.fillMaxWidth().padding(start = axisWidth)
        NativeTimelineItemPlacement.Right -> Modifier.fillMaxWidth().padding(end = axisWidth)
    }
    // This must match the offset used inside NativeTimelineAxis, or the connector would not start
    // at the marker's bottom edge.
    val iconTop = nativeTimelineIconTop(
        titleMarginTop = titleMarginTop,
        titleFontSize = titleFontSize,
        iconSize = iconSize,
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            // 竖线自然延伸到本项底部（即下一个节点顶部），不依赖固定高度。
            .defaultMinSize(minHeight = iconSize + tokens.itemMarginBottom)
            .drawBehind {
                // The line starts at the marker's bottom edge and runs to the Box's bottom, which
                // is where the next item's Box begins.
                val startY = iconTop.toPx() + iconSize.toPx()
                // Right placement measures from the Box's right edge, using the DrawScope width,
                // so the line stays under the icon's centre on either side.
                val centerX = when (placement) {
                    NativeTimelineItemPlacement.Left -> iconSize.toPx() / 2f
                    NativeTimelineItemPlacement.Right -> size.width - iconSize.toPx() / 2f
                }
                // The line is skipped for the last item, and also when a short Box leaves no room
                // below the marker.
                if (!isLast && size.height > startY) {
                    drawLine(
                        color = tokens.lineColor,
                        start = Offset(centerX, startY),
                        end = Offset(centerX, size.height),
                        strokeWidth = tokens.lineWidth.toPx(),
                        cap = StrokeCap.Butt,
                        pathEffect = nativeTimelinePathEffect(
                            item = item,
                            tokens = tokens,
                        ),
                    )
                }
            },
    ) {
        // With Left placement the axis takes the full reserved column. With Right placement it
        // takes only the icon width, and TopEnd puts that width flush with the right edge where
        // centerX was computed.
        NativeTimelineAxis(
            modifier = Modifier
                .align(
                    when (placement) {
                        NativeTimelineItemPlacement.Left -> Alignment.TopStart
                        NativeTimelineItemPlacement.Right -> Alignment.TopEnd
                    },
                )
                .width(
                    when (placement) {
                        NativeTimelineItemPlacement.Left -> axisWidth
                        NativeTimelineItemPlacement.Right -> iconSize
                    },
                ),
            item = item,
            isLast = isLast,
            tokens = tokens,
            iconSize = iconSize,
            titleFontSize = titleFontSize,
            titleMarginTop = titleMarginTop,
        )
        NativeTimelineContent(
            item = item,
            tokens = tokens,
            titleFontSize = titleFontSize,
            titleMarginTop = titleMarginTop,
            modifier = contentModifier,
            horizontalAlignment = when (placement) {
                // Right-placed items align their text toward the marker side.
                NativeTimelineItemPlacement.Right -> Alignment.End
                else -> Alignment.Start
            },
        )
    }
}

/**
 * Horizontal items need their content measured before the connector length is known, so this
 * simply delegates to the SubcomposeLayout version.
 */
@Composable
private fun NativeTimelineItemHorizontal(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
) {
    // 先按内容宽度测量，再据此排布轴线，由 SubcomposeLayout 完成。
    NativeTimelineHorizontalLayout(
        item = item,
        isLast = isLast,
        tokens = tokens,
        iconSize = iconSize,
        titleFontSize = titleFontSize,
        titleMarginTop = titleMarginTop,
    )
}

/**
 * 横向时间线需要先知道内容宽度，才能决定横线长度。
 *
 * 用 SubcomposeLayout 先测量内容，再把 axis 和 content 按内容尺寸上下摆放。
 */
@Composable
private fun NativeTimelineHorizontalLayout(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
) {
    // Content is subcomposed and measured first, with minimum constraints cleared, so it reports
    // its natural width rather than a stretched one.
    SubcomposeLayout { constraints ->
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
        }.first().measure(constraints.copy(minWidth = 0, minHeight = 0))

        // For example, content 80px wide, an axis minimum of 40px and 16px of end padding give a
        // finalWidth of 96px.
        val axisMinWidth = (iconSize + tokens.timelineGap).roundToPx()
        // 宽度至少容纳图标与间隔，再加上末尾留白。
        val finalWidth = max(contentPlaceable.width, axisMinWidth) + tokens.horizontalItemPaddingEnd.roundToPx()

        // The axis is subcomposed only after finalWidth exists. It is measured at exactly that
        // width, so its line spans the end padding and reaches the next item in the row.
        val axisPlaceable = subcompose("axis") {
            NativeTimelineAxisHorizontal(
                item = item,
                isLast = isLast,
                tokens = tokens,
                iconSize = iconSize,
                modifier = Modifier.width(finalWidth.toDp()),
            )
        }.first().measure(Constraints.fixedWidth(finalWidth))

        // The item's height is the axis height plus the content height, with the content stacked
        // directly under the axis.
        layout(width = finalWidth, height = axisPlaceable.height + contentPlaceable.height) {
            axisPlaceable.place(0, 0)
            contentPlaceable.placeRelative(0, axisPlaceable.height)
        }
    }
}

/**
 * Draws only the marker, inside a fixed-height box. That height feeds the vertical item's minimum
 * size, but the connector itself is drawn by the caller.
 */
@Composable
private fun NativeTimelineAxis(
    modifier: Modifier,
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    titleFontSize: TextUnit,
    titleMarginTop: Dp,
) {
    // Example with a 4dp margin and a 14sp title: the title midline sits at 4 + 8.75 = 12.75dp. A
    // 16dp icon then starts 4.75dp down, while a 32dp icon gives −3.25dp.
    val iconTop = nativeTimelineIconTop(
        titleMarginTop = titleMarginTop,
        titleFontSize = titleFontSize,
        iconSize = iconSize,
    )
    Box(
        modifier = modifier.height(iconSize + tokens.itemMarginBottom),
    ) {
        // Padding cannot be negative, so a positive iconTop becomes padding and a negative one
        // becomes an upward offset. Exactly one of the two is non-zero.
        NativeTimelineMarker(
            item = item,
            tokens = tokens,
            iconSize = iconSize,
            modifier = Modifier
                .padding(top = iconTop.coerceAtLeast(0.dp))
                .offset(y = iconTop.coerceAtMost(0.dp))
                .align(Alignment.TopStart),
        )
    }
}

/**
 * The horizontal axis draws the marker at the top-left, with a connector from the icon's right
 * edge across the rest of the given width.
 */
@Composable
private fun NativeTimelineAxisHorizontal(
    item: NativeTimelineItemSpec,
    isLast: Boolean,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    modifier: Modifier,
) {
    Box(
        modifier = modifier
            .height(iconSize + tokens.horizontalContentGap)
            .drawBehind {
                // The line runs through the icon's vertical centre, starting at its right edge.
                val centerY = iconSize.toPx() / 2f
                val startX = iconSize.toPx()
                // The line is skipped for the last item, or when the width leaves nothing past the
                // icon.
                if (!isLast && size.width > startX) {
                    drawLine(
                        color = tokens.lineColor,
                        start = Offset(startX, centerY),
                        end = Offset(size.width, centerY),
                        strokeWidth = tokens.lineWidth.toPx(),
                        cap = StrokeCap.Butt,
                        pathEffect = nativeTimelinePathEffect(
                            item = item,
                            tokens = tokens,
                        ),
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

/**
 * Draws the item's marker in one of two ways. A custom icon is drawn with LocalContentColor set to
 * the marker colour. With no icon, a 2dp circular ring is drawn instead. In both cases item.color
 * overrides the tone colour for the item's type.
 */
@Composable
private fun NativeTimelineMarker(
    item: NativeTimelineItemSpec,
    tokens: NativeTimelineTokens,
    iconSize: Dp,
    modifier: Modifier,
) {
    val tone = timelineTone(tokens, item.type)
    if (item.icon != null) {
        CompositionLocalProvider(LocalContentColor provides (item.color ?: tone.iconColor)) {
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

/**
 * Stacks an optional title, the body and a meta line. Each is a slot lambda with a plain-text
 * fallback, and the slot takes precedence whenever it is non-null.
 */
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
    // Vertical items keep a bottom margin here. Horizontal items pass false, so no margin is added
    // under their text.
    val contentModifier = modifier.padding(
        bottom = if (includeBottomMargin) tokens.itemMarginBottom else 0.dp,
    )
    Column(
        modifier = contentModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment,
    ) {
        val titleContent = item.header
        // The header slot takes precedence over title. If there is no header, title is non-null at
        // this point, so orEmpty only satisfies the nullable type.
        if (titleContent != null || item.title != null) {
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
                content = titleContent ?: { Text(item.title.orEmpty()) },
            )
        }
        // With neither defaultContent nor content set, an empty Text is still composed, so the
        // body line is always present.
        NativeTimelineTextProvider(
            color = tokens.contentTextColor,
            fontSize = tokens.contentFontSize,
            fontWeight = 400,
        ) {
            if (item.defaultContent != null) {
                item.defaultContent.invoke()
            } else {
                Text(item.content.orEmpty())
            }
        }
        Spacer(modifier = Modifier.height(tokens.metaMarginTop))
        // The meta line uses a fixed 12sp size. A missing footer falls back to time's toString,
        // and a null time gives an empty Text.
        NativeTimelineTextProvider(
            color = tokens.metaTextColor,
            fontSize = 12.sp,
            fontWeight = 400,
        ) {
            if (item.footer != null) {
                item.footer.invoke()
            } else {
                Text(item.time?.toString().orEmpty())
            }
        }
    }
}

/**
 * Wraps a slot in a Box and sets both LocalContentColor and the merged text style. That way plain
 * Text and colour-following icons inside the slot pick up the same colour, size and weight.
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
    // An unspecified token colour inherits the surrounding content colour instead of becoming
    // transparent.
    val contentColor = color.takeOrElse { parentColor }
    Box(modifier = modifier) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            ProvideTextStyle(
                LocalTextStyle.current.merge(
                    TextStyle(
                        color = contentColor,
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
 * Maps an item type to its tone tokens. The when is an expression with no else branch, so a new
 * NativeTimelineItemType value will not compile until it is mapped here.
 */
private fun timelineTone(
    tokens: NativeTimelineTokens,
    type: NativeTimelineItemType,
): NativeTimelineToneTokens {
    return when (type) {
        NativeTimelineItemType.Default -> tokens.defaultTone
        NativeTimelineItemType.Success -> tokens.successTone
        NativeTimelineItemType.Error -> tokens.errorTone
        NativeTimelineItemType.Warning -> tokens.warningTone
        NativeTimelineItemType.Info -> tokens.infoTone
    }
}

/**
 * 以标题 `line-height = 1.25em` 为基准，把 icon/circle-border 的中心对齐到标题中线。
 */
private fun nativeTimelineIconTop(
    titleMarginTop: Dp,
    titleFontSize: TextUnit,
    iconSize: Dp,
) = titleMarginTop + (titleFontSize.value.dp * 1.25f / 2f) - iconSize / 2f

/**
 * Returns null, meaning a solid line, for every line type except Dashed. For Dashed, the interval
 * token is split evenly between dash and gap, so 8dp gives 4dp on and 4dp off per period.
 */
private fun DrawScope.nativeTimelinePathEffect(
    item: NativeTimelineItemSpec,
    tokens: NativeTimelineTokens,
): PathEffect? {
    if (item.lineType != NativeTimelineLineType.Dashed) {
        return null
    }
    val interval = tokens.dashedInterval.toPx() / 2f
    return PathEffect.dashPathEffect(
        intervals = floatArrayOf(interval, interval),
    )
}
