/*
 * Arranges composable children either in a row that can wrap into several lines or in a single
 * column, with pixel gaps taken from a preset, one uniform size, or separate horizontal and
 * vertical sizes. NativeSpace converts the gaps to pixels and remembers a MeasurePolicy keyed on
 * every layout option. That policy measures each child once and, for rows, groups the children
 * into lines with nativeSpaceLines. It then places them along the main axis with
 * nativeSpaceMainPositions and along the cross axis with nativeSpaceCrossOffset. Mirroring for
 * reverse or rightToLeft is applied only after the positions are computed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Each preset gives a larger first gap than second gap; Medium's 12dp and 8dp match the
 * composable's default horizontalSize and verticalSize.
 */
private fun nativeSpacePresetGap(preset: NativeSpacePreset): NativeSpaceGap =
    when (preset) {
        NativeSpacePreset.Small -> NativeSpaceGap(8.dp, 4.dp)
        NativeSpacePreset.Medium -> NativeSpaceGap(12.dp, 8.dp)
        NativeSpacePreset.Large -> NativeSpaceGap(16.dp, 12.dp)
    }

/**
 * Greedy line breaking: items join the current line until adding the next one, plus a gap, would
 * exceed maxWidth. With maxWidth 100, gap 10 and widths 40, 40, 30, the running widths are 40,
 * then 90, then 130, so the lines are [40, 40] with width 90 and [30] with width 30.
 */
private fun nativeSpaceLines(
    items: List<NativeSpaceItem>,
    maxWidth: Int,
    horizontalGap: Int,
    wrap: Boolean,
): List<NativeSpaceLine> {
    // No wrapping, or an unbounded width, gives one line. For an empty list the coerceAtLeast
    // keeps the gap count at 0, so the width is 0 and the height falls back to 0.
    if (!wrap || maxWidth == Int.MAX_VALUE) {
        val width = items.sumOf { it.width } + horizontalGap * (items.size - 1).coerceAtLeast(0)
        val height = items.maxOfOrNull { it.height } ?: 0
        return listOf(NativeSpaceLine(items, width, height))
    }

    val lines = mutableListOf<NativeSpaceLine>()
    var current = mutableListOf<NativeSpaceItem>()
    var currentWidth = 0
    var currentHeight = 0

    items.forEach { item ->
        val nextWidth = if (current.isEmpty()) item.width else currentWidth + horizontalGap + item.width
        // A break happens only when the line already holds something, so an item wider than
        // maxWidth still gets a line of its own instead of looping or being dropped.
        if (current.isNotEmpty() && nextWidth > maxWidth) {
            lines += NativeSpaceLine(current, currentWidth, currentHeight)
            current = mutableListOf()
            currentWidth = 0
            currentHeight = 0
        }

        // This is recomputed instead of reusing nextWidth because the break above may have emptied
        // the line, which makes the item start it without a leading gap.
        currentWidth = if (current.isEmpty()) item.width else currentWidth + horizontalGap + item.width
        currentHeight = max(currentHeight, item.height)
        current += item
    }

    // The last line is flushed here; an empty input yields an empty list.
    if (current.isNotEmpty()) {
        lines += NativeSpaceLine(current, currentWidth, currentHeight)
    }

    return lines
}

/**
 * Returns the start offset of each item along the main axis. Free space is clamped at 0, so
 * overflowing content starts at 0 rather than at a negative offset.
 */
private fun nativeSpaceMainPositions(
    itemSizes: List<Int>,
    containerSize: Int,
    contentSize: Int,
    gap: Int,
    justify: NativeSpaceJustify,
): List<Int> {
    if (itemSizes.isEmpty()) return emptyList()
    val free = (containerSize - contentSize).coerceAtLeast(0)
    val count = itemSizes.size
    val start: Int
    val actualGap: Float
    when (justify) {
        NativeSpaceJustify.Start -> {
            start = 0
            actualGap = gap.toFloat()
        }

        NativeSpaceJustify.End -> {
            start = free
            actualGap = gap.toFloat()
        }

        NativeSpaceJustify.Center -> {
            start = free / 2
            actualGap = gap.toFloat()
        }

        NativeSpaceJustify.SpaceBetween -> {
            start = 0
            // SpaceBetween ignores the requested gap. For sizes 40, 40, 40 in 200 the gap becomes
            // 40 and the positions are 0, 80, 160. A single item sits at 0.
            actualGap = if (count > 1) (containerSize - itemSizes.sum()).coerceAtLeast(0).toFloat() / (count - 1) else 0f
        }

        NativeSpaceJustify.SpaceAround -> {
            // With sizes 40 and 40, gap 10 and container 150, free is 60 and extra is 30. That
            // gives a gap of 40, a start of 15, positions 15 and 95, and an equal trailing 15.
            val extra = free.toFloat() / count
            actualGap = gap + extra
            start = (extra / 2f).roundToInt()
        }

        NativeSpaceJustify.SpaceEvenly -> {
            // With the same numbers, extra is 20, so the positions are 20 and 90 and the space
            // left after the last item is also 20.
            val extra = free.toFloat() / (count + 1)
            actualGap = gap + extra
            start = extra.roundToInt()
        }
    }

    val positions = mutableListOf<Int>()
    // The cursor stays a Float so fractional gaps add up exactly. Each position is truncated on
    // its own, which stops rounding error from building up across items.
    var cursor = start.toFloat()
    itemSizes.forEachIndexed { index, size ->
        positions += cursor.toInt()
        cursor += size
        if (index != itemSizes.lastIndex) {
            cursor += actualGap
        }
    }
    return positions
}

/**
 * available is the cross-axis space the item leaves free. Stretch, Baseline and null place the
 * item like Start; no stretching happens in this function.
 */
private fun nativeSpaceCrossOffset(align: NativeSpaceAlign?, available: Int): Int =
    when (align) {
        NativeSpaceAlign.Center -> available / 2
        NativeSpaceAlign.End -> available
        NativeSpaceAlign.Stretch,
        NativeSpaceAlign.Start,
        NativeSpaceAlign.Baseline,
        null,
        -> 0
    }

/**
 * Lays out children in a row (optionally wrapping) or a column, separated by gaps
 * taken from [preset], [size], or [horizontalSize]/[verticalSize].
 */
@Composable
public fun NativeSpace(
    modifier: Modifier = Modifier,
    vertical: Boolean = false,
    size: Dp = Dp.Unspecified,
    horizontalSize: Dp = 12.dp,
    verticalSize: Dp = 8.dp,
    preset: NativeSpacePreset? = null,
    wrap: Boolean = true,
    inline: Boolean = false,
    reverse: Boolean = false,
    rightToLeft: Boolean = false,
    align: NativeSpaceAlign? = null,
    justify: NativeSpaceJustify = NativeSpaceJustify.Start,
    stretchCrossAxis: Boolean = false,
    content: @Composable () -> Unit,
) {
    // A preset takes precedence over size, and size takes precedence over the separate horizontal
    // and vertical sizes.
    val gap = when {
        preset != null -> nativeSpacePresetGap(preset)
        size.isSpecified -> NativeSpaceGap(size, size)
        else -> NativeSpaceGap(horizontalSize, verticalSize)
    }
    val density = LocalDensity.current
    val horizontalGap = with(density) { gap.horizontal.roundToPx() }
    val verticalGap = with(density) { gap.vertical.roundToPx() }

    // The policy is rebuilt whenever any option or pixel gap changes. Content and modifier are
    // handed to Layout directly, so they are not keys.
    val policy = remember(
        vertical,
        stretchCrossAxis,
        inline,
        justify,
        reverse,
        align,
        verticalGap,
        horizontalGap,
        wrap,
        rightToLeft,
    ) { object : MeasurePolicy {
        override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
            // With no children the layout takes the smallest size the constraints allow.
            if (measurables.isEmpty()) return layout(constraints.minWidth, constraints.minHeight) {}
            val childConstraints = when {
                // A stretched column forces every child to the full bounded width. In all other
                // cases the minimums are zeroed so children may be smaller than the container.
                vertical && stretchCrossAxis && !inline && constraints.hasBoundedWidth ->
                    constraints.copy(minWidth = constraints.maxWidth, maxWidth = constraints.maxWidth, minHeight = 0)
                else -> constraints.copy(minWidth = 0, minHeight = 0)
            }
            val placeables = measurables.map { it.measure(childConstraints) }
            val items = placeables.mapIndexed { index, placeable ->
                NativeSpaceItem(index, placeable.width, placeable.height)
            }

            if (vertical) {
                val contentWidth = items.maxOfOrNull { it.width } ?: 0
                val contentHeight = items.sumOf { it.height } + verticalGap * (items.size - 1).coerceAtLeast(0)
                val layoutWidth = when {
                    // The layout fills the maximum width unless it is inline or the width is
                    // unbounded; in those cases it hugs the content width, clamped to the
                    // constraints.
                    inline || !constraints.hasBoundedWidth -> contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
                    else -> constraints.maxWidth
                }
                val layoutHeight = when {
                    // A fixed height is used as given; otherwise the content height is clamped
                    // into the allowed range.
                    constraints.hasBoundedHeight && constraints.minHeight == constraints.maxHeight -> constraints.maxHeight
                    else -> contentHeight.coerceIn(constraints.minHeight, constraints.maxHeight)
                }
                val positions = nativeSpaceMainPositions(items.map { it.height }, layoutHeight, contentHeight, verticalGap, justify)
                return layout(layoutWidth, layoutHeight) {
                    items.forEachIndexed { visualIndex, item ->
                        val placeable = placeables[item.index]
                        val logicalY = positions[visualIndex]
                        // In a column, reverse mirrors items from the bottom edge. wrap and rightToLeft
                        // have no effect in a column.
                        val y = if (reverse) layoutHeight - logicalY - item.height else logicalY
                        // Cross alignment in a column is measured against the whole layout width,
                        // not the item's own width.
                        val x = nativeSpaceCrossOffset(
                            align,
                            (layoutWidth - item.width).coerceAtLeast(0),
                        )
                        placeable.place(x, y)
                    }
                }
            }

            // An unbounded width makes nativeSpaceLines put everything on one line.
            val maxLineWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE
            val lines = nativeSpaceLines(items, maxLineWidth, horizontalGap, wrap)
            val contentWidth = lines.maxOfOrNull { it.width } ?: 0
            // The total height is the sum of the line heights plus one vertical gap between each
            // pair of neighbouring lines.
            val contentHeight = lines.sumOf { it.height } + verticalGap * (lines.size - 1).coerceAtLeast(0)
            val layoutWidth = when {
                inline || !constraints.hasBoundedWidth -> contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
                else -> constraints.maxWidth
            }
            val layoutHeight = when {
                constraints.hasBoundedHeight && constraints.minHeight == constraints.maxHeight -> constraints.maxHeight
                else -> contentHeight.coerceIn(constraints.minHeight, constraints.maxHeight)
            }
            // When rightToLeft and reverse are both set they cancel out to left-to-right.
            val mirrored = rightToLeft xor reverse

            return layout(layoutWidth, layoutHeight) {
                var lineY = 0
                lines.forEach { line ->
                    val positions = nativeSpaceMainPositions(
                        line.items.map { it.width },
                        layoutWidth,
                        line.width,
                        horizontalGap,
                        justify,
                    )
                    line.items.forEachIndexed { visualIndex, item ->
                        val placeable = placeables[item.index]
                        val logicalX = positions[visualIndex]
                        // Mirroring reflects the item across the layout width. With layoutWidth
                        // 200, logicalX 0 and width 40, the item lands at x 160.
                        val x = if (mirrored) layoutWidth - logicalX - item.width else logicalX
                        // Items are aligned within their own line's height, not within the full
                        // layout height.
                        val y = lineY + nativeSpaceCrossOffset(
                            align,
                            (line.height - item.height).coerceAtLeast(0),
                        )
                        placeable.place(x, y)
                    }
                    // Lines always stack from the top; justify affects only horizontal placement
                    // within each line, never the vertical position of the lines.
                    lineY += line.height + verticalGap
                }
            }
        }
    } }

    Layout(modifier = modifier, content = content, measurePolicy = policy)
}
