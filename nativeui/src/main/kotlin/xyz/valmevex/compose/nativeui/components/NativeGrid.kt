/*
 * Lays out children on a column grid: the measure policy resolves the column count and gaps from
 * breakpoints, then resolves each child's span and offset from its parent data. When collapse is
 * on, it hides children that exceed the row budget, then places the visible ones left to right and
 * wraps rows. NativeGridItem wraps content in a Box that carries its layout settings and a boolean
 * state, which the grid writes during measure so item content can react to hidden items. The
 * container's itemModifier reaches every item through a composition local.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import java.awt.Toolkit

/**
 * 按宽度断点解析整数响应式配置。
 * 取当前宽度命中的最大断点，没有命中时使用 fallback。
 */
internal fun NativeResponsiveInt.resolve(widthDp: Float, fallback: Int): Int {
    // Named fields map to fixed thresholds in dp, and extra breakpoints are appended after them,
    // so a map key equal to a named threshold comes later in the list.
    val ordered = listOfNotNull(
        xs?.let { 0 to it },
        s?.let { 640 to it },
        m?.let { 1024 to it },
        l?.let { 1280 to it },
        xl?.let { 1536 to it },
        xxl?.let { 1920 to it },
    ) + breakpoints.map { it.key to it.value }
    // Keeps thresholds at or below the width and takes the largest. maxByOrNull returns the first
    // maximum, so a named field wins a tie with a map key. Example: width 1100 with s and m set
    // gives m's value, and width 500 with only s set gives fallback.
    return ordered
        .filter { widthDp >= it.first }
        .maxByOrNull { it.first }
        ?.second
        ?: fallback
}

/**
 * 按宽度断点解析 Dp 响应式配置。
 * xGap/yGap 都复用这套规则。
 */
private fun NativeResponsiveDp.resolve(widthDp: Float, fallback: Dp): Dp {
    // Same threshold list as the Int version, carrying Dp values instead.
    val ordered = listOfNotNull(
        xs?.let { 0 to it },
        s?.let { 640 to it },
        m?.let { 1024 to it },
        l?.let { 1280 to it },
        xl?.let { 1536 to it },
        xxl?.let { 1920 to it },
    ) + breakpoints.map { it.key to it.value }
    // Same pick rule: the largest threshold at or below widthDp, else fallback.
    return ordered
        .filter { widthDp >= it.first }
        .maxByOrNull { it.first }
        ?.second
        ?: fallback
}

/**
 * 手写栅格容器。
 *
 * cols 默认 24；xGap 控制列间间距，yGap 控制行间间距；offset 用空列缩进，suffix 让最后一项靠右对齐。
 * responsive 默认基于当前组件宽度；传 Screen 后响应式 cols/xGap/yGap 使用屏幕宽度，但仍只在本容器内排版。
 * collapsed 会按 collapsedRows 截断折叠内容；layoutShiftDisabled=true 时关闭响应式、折叠和 suffix。
 */
@Composable
fun NativeGrid(
    modifier: Modifier = Modifier,
    cols: Int = 24,
    colsResponsive: NativeResponsiveInt? = null,
    xGap: Dp = 0.dp,
    yGap: Dp = 0.dp,
    xGapResponsive: NativeResponsiveDp? = null,
    yGapResponsive: NativeResponsiveDp? = null,
    responsive: NativeGridResponsiveMode = NativeGridResponsiveMode.Self,
    itemResponsive: Boolean = false,
    collapsed: Boolean = false,
    collapsedRows: Int = 1,
    layoutShiftDisabled: Boolean = false,
    itemModifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val localDensity = LocalDensity.current
    // Screen width is read from AWT once per density; if the toolkit call throws, 0f marks it as
    // unknown.
    val screenWidthDp = remember(localDensity) {
        runCatching {
            with(localDensity) {
                Toolkit.getDefaultToolkit().screenSize.width.toFloat()
            }
        }.getOrDefault(0f)
    }
    // Items read itemModifier from this local and put it ahead of their own modifier.
    CompositionLocalProvider(LocalNativeGridItemModifier provides itemModifier) {
        // The policy is rebuilt whenever any captured setting changes, and each measure pass works
        // only from these values and the constraints.
        val layoutPolicy = remember(
            responsive,
            screenWidthDp,
            layoutShiftDisabled,
            colsResponsive,
            cols,
            xGapResponsive,
            xGap,
            yGapResponsive,
            yGap,
            itemResponsive,
            collapsed,
            collapsedRows,
        ) {
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints,
                ): MeasureResult {
                    val maxWidth = constraints.maxWidth
                    // With no children or no width there is nothing to place, so the grid takes
                    // its minimum width and zero height.
                    if (measurables.isEmpty() || maxWidth <= 0) {
                        return layout(constraints.minWidth, 0) {}
                    }
                    // Width in dp for Self mode; Screen mode falls back to it when the screen
                    // width is 0.
                    val selfWidthDp = maxWidth / density
                    val responsiveWidthDp = when (responsive) {
                        NativeGridResponsiveMode.Self -> selfWidthDp
                        NativeGridResponsiveMode.Screen -> if (screenWidthDp > 0f) screenWidthDp else selfWidthDp
                    }
                    // layoutShiftDisabled keeps cols, gaps, spans and offsets at their base
                    // values, and it also turns off collapse and suffix below.
                    val responsiveEnabled = !layoutShiftDisabled
                    // Clamped to at least one column, which keeps the division and modulo below
                    // away from zero.
                    val resolvedCols = if (responsiveEnabled) {
                        colsResponsive?.resolve(responsiveWidthDp, cols) ?: cols
                    } else {
                        cols
                    }.coerceAtLeast(1)
                    val resolvedXGap = if (responsiveEnabled) {
                        xGapResponsive?.resolve(responsiveWidthDp, xGap) ?: xGap
                    } else {
                        xGap
                    }
                    val resolvedYGap = if (responsiveEnabled) {
                        yGapResponsive?.resolve(responsiveWidthDp, yGap) ?: yGap
                    } else {
                        yGap
                    }
                    val xGapPx = resolvedXGap.roundToPx()
                    val yGapPx = resolvedYGap.roundToPx()
                    // Gaps sit only between columns. Example: maxWidth 1000 px, 24 cols and an 8
                    // px gap give totalGap 184, colWidth 816/24 = 34 and colStep 42; leftover
                    // pixels from the integer division stay empty at the right.
                    val totalGap = xGapPx * (resolvedCols - 1)
                    val colWidth = (maxWidth - totalGap).coerceAtLeast(0) / resolvedCols
                    val colStep = colWidth + xGapPx
                    // Children without NativeGridItemData default to span 1 and offset 0, and item
                    // breakpoints apply only when itemResponsive is on.
                    val resolvedItemsAll = measurables.mapIndexed { index, measurable ->
                        val data = measurable.parentData as? NativeGridItemData
                        val baseSpan = data?.span ?: 1
                        val baseOffset = data?.offset ?: 0
                        val span = if (!layoutShiftDisabled && itemResponsive) {
                            data?.spanResponsive?.resolve(responsiveWidthDp, baseSpan) ?: baseSpan
                        } else {
                            baseSpan
                        }
                        val offset = if (!layoutShiftDisabled && itemResponsive) {
                            data?.offsetResponsive?.resolve(responsiveWidthDp, baseOffset) ?: baseOffset
                        } else {
                            baseOffset
                        }
                        NativeGridResolvedItem(measurable, data, index, span, offset, !layoutShiftDisabled && data?.suffix == true)
                    }
                    // Children with span 0 or below are dropped: they are never measured, placed
                    // or counted as hidden.
                    val resolvedItems = resolvedItemsAll.filter { it.span > 0 }
                    // 只有最后一项标记了 suffix 才按末尾右对齐处理
                    val suffixItem = if (layoutShiftDisabled) null else resolvedItems.lastOrNull()?.takeIf { it.suffix }
                    // Columns reserved for the suffix item inside the collapsed rows, clamped to
                    // 1..cols; the value is 0 when there is no suffix item.
                    val suffixSpan = suffixItem?.let { it.span.coerceIn(1, resolvedCols) } ?: 0
                    val visibleIndexes = mutableSetOf<Int>()
                    // Collapse walks a cursor over the cells of flattened rows, allowing
                    // collapsedRows*cols cells minus the suffix reservation. An item that would
                    // cross a row end moves the cursor to the next row start. The first item that
                    // does not fit sets overflow, and it and all later items are hidden, except
                    // the suffix item. Example: with 4 cols, 1 row and three span-2 items, the
                    // cursor goes 0, 2, 4, and the third item needs 6 > 4, so it is hidden.
                    if (!layoutShiftDisabled && collapsed) {
                        var cursor = 0
                        var overflow = false
                        val suffixOccupiedLimit = collapsedRows.coerceAtLeast(1) * resolvedCols
                        resolvedItems.forEach { item ->
                            if (!overflow) {
                                // Cells the item consumes: span plus offset, clamped to 0..cols.
                                val itemStart = (item.span + item.offset).coerceAtMost(resolvedCols).coerceAtLeast(0)
                                val itemCol = cursor % resolvedCols
                                if (itemCol + itemStart > resolvedCols) {
                                    cursor += resolvedCols - itemCol
                                }
                                if (cursor + itemStart + suffixSpan > suffixOccupiedLimit) {
                                    overflow = true
                                } else {
                                    cursor += itemStart
                                }
                            }
                            if (!overflow || suffixItem?.index == item.index) {
                                visibleIndexes += item.index
                            }
                        }
                    } else {
                        resolvedItems.forEach { visibleIndexes += it.index }
                    }
                    // The suffix item never counts as hidden.
                    val hasHiddenItems = resolvedItems.any { it.index !in visibleIndexes && suffixItem?.index != it.index }
                    // Every kept item, hidden or not, gets the flag. Writing only on change avoids
                    // a state write, and the recomposition of the item that follows, on every
                    // measure.
                    resolvedItems.forEach { item ->
                        item.data?.overflowState?.let { state ->
                            if (state.value != hasHiddenItems) state.value = hasHiddenItems
                        }
                    }
                    val placements = mutableListOf<NativeGridPlacement>()
                    var col = 0
                    var rowY = 0
                    var rowHeight = 0

                    // Each wrap adds the row's tallest height plus yGap and resets the column.
                    fun nextRow() {
                        rowY += rowHeight + yGapPx
                        rowHeight = 0
                        col = 0
                    }

                    resolvedItems.forEach { item ->
                        if (item.index !in visibleIndexes) return@forEach
                        val span = item.span.coerceIn(1, resolvedCols)
                        val offset = item.offset.coerceIn(0, resolvedCols - 1)
                        val isSuffix = suffixItem?.let { item.index == it.index } == true
                        // The suffix item goes to the last span columns, on a new row if the
                        // current column is already past that start. Example: with 24 cols and
                        // span 6, col 20 wraps and the item is placed at column 18.
                        if (isSuffix) {
                            val suffixCol = (resolvedCols - span).coerceAtLeast(0)
                            if (col > suffixCol) nextRow()
                            col = suffixCol
                        } else {
                            // An item wraps only when the row already has content, so an item at
                            // column 0 never leaves an empty row. The offset is then cut so the
                            // item still fits: 24 cols, col 0, offset 20 and span 8 give an offset
                            // of 16.
                            if (col > 0 && col + offset + span > resolvedCols) nextRow()
                            col += offset.coerceAtMost((resolvedCols - col - span).coerceAtLeast(0))
                        }
                        // Width covers the spanned columns and the gaps inside them: span 3 with
                        // colWidth 34 and an 8 px gap gives 118.
                        val itemWidth = (span * colWidth + (span - 1) * xGapPx).coerceAtLeast(0)
                        // Width is fixed exactly, while height may grow up to the grid's max
                        // height.
                        val placeable = item.measurable.measure(
                            Constraints(
                                minWidth = itemWidth,
                                maxWidth = itemWidth,
                                minHeight = 0,
                                maxHeight = constraints.maxHeight,
                            ),
                        )
                        val x = col * colStep
                        placements += NativeGridPlacement(placeable, x, rowY)
                        rowHeight = maxOf(rowHeight, placeable.height)
                        col += span
                        // A full row wraps at once, which leaves col at 0 and a trailing yGap in
                        // rowY.
                        if (col >= resolvedCols) nextRow()
                    }

                    // When the last row ended with a wrap, the trailing yGap is removed; otherwise
                    // the open row's height is added. The result is clamped to the incoming height
                    // constraints.
                    val contentHeight = when {
                        resolvedItems.none { it.index in visibleIndexes } -> 0
                        col == 0 -> (rowY - yGapPx).coerceAtLeast(0)
                        else -> rowY + rowHeight
                    }.coerceIn(constraints.minHeight, constraints.maxHeight)

                    // Width fills maxWidth and is at least minWidth.
                    return layout(maxWidth.coerceAtLeast(constraints.minWidth), contentHeight) {
                        placements.forEach { placement ->
                            placement.placeable.place(x = placement.x, y = placement.y)
                        }
                    }
                }
            }
        }
        Layout(
            modifier = modifier,
            content = content,
            measurePolicy = layoutPolicy,
        )
    }
}

/**
 * NativeGrid 子项。
 *
 * span/offset/suffix 控制列跨度、起始缩进和末尾右对齐；spanResponsive/offsetResponsive 仅在容器开启 itemResponsive 时生效。
 */
@Composable
fun NativeGridItem(
    modifier: Modifier = Modifier,
    span: Int = 1,
    offset: Int = 0,
    suffix: Boolean = false,
    spanResponsive: NativeResponsiveInt? = null,
    offsetResponsive: NativeResponsiveInt? = null,
    content: @Composable NativeGridItemScope.() -> Unit,
) {
    // Owned by the item and written by the grid's measure pass when collapse hides other items.
    val overflow = remember { mutableStateOf(false) }
    // The scope is rebuilt when the flag changes, so content receives the current value.
    val scope = remember(overflow.value) {
        NativeGridItemScope(overflow.value)
    }
    val itemModifier = LocalNativeGridItemModifier.current
    // The container's itemModifier comes first, then the item's own modifier, then
    // NativeGridItemParentDataModifier. That last one carries the settings and state that the
    // grid's measure reads from parentData as NativeGridItemData.
    Box(
        modifier = itemModifier.then(modifier).then(
            NativeGridItemParentDataModifier(
                span = span,
                offset = offset,
                suffix = suffix,
                spanResponsive = spanResponsive,
                offsetResponsive = offsetResponsive,
                overflowState = overflow,
            ),
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        content(scope)
    }
}

/**
 * Defaults to an empty Modifier, so an item with no enclosing grid adds nothing.
 */
private val LocalNativeGridItemModifier =
    compositionLocalOf<Modifier> { Modifier }
