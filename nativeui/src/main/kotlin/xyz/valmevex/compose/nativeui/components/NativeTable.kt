/*
 * Renders a grid of header and body cells inside a rounded box that can have an outer border. The
 * list form and the builder form both hand their rows to the row-list NativeTable. That function
 * counts the columns, pads short rows with empty cells, and takes each column's explicit width
 * from the first row that sets one. NativeTableLayout emits one cell view per cell in row-major
 * order. Its measure policy then sizes each column, fits the columns to the available width
 * through nativeTableResolveColumnWidths, gives each row the height of its tallest cell, and
 * places the cells at running offsets.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.max

/**
 * Wraps the header list as a single header row and each body list as its own row. An empty header
 * list produces no header row at all, rather than a row with zero cells.
 */
@Composable
public fun NativeSimpleTable(
    header: List<NativeTableCell>,
    rows: List<List<NativeTableCell>>,
    modifier: Modifier = Modifier,
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = true,
    bottomBordered: Boolean = true,
    singleLine: Boolean = true,
    singleColumn: Boolean = false,
    striped: Boolean = false,
) {
    NativeTable(
        headerRows = if (header.isEmpty()) emptyList() else listOf(NativeTableRow(header)),
        bodyRows = rows.map(::NativeTableRow),
        modifier = modifier,
        size = size,
        bordered = bordered,
        bottomBordered = bottomBordered,
        singleLine = singleLine,
        singleColumn = singleColumn,
        striped = striped,
    )
}

/**
 * Runs content on a new NativeTableScope on every call to this composable, because the scope is
 * not remembered. The rows it collects are then passed to the row-list overload.
 */
@Composable
public fun NativeTable(
    modifier: Modifier = Modifier,
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = true,
    bottomBordered: Boolean = true,
    singleLine: Boolean = true,
    singleColumn: Boolean = false,
    striped: Boolean = false,
    content: NativeTableScope.() -> Unit,
) {
    val scope = NativeTableScope().apply(content)
    NativeTable(
        headerRows = scope.headerRows,
        bodyRows = scope.bodyRows,
        modifier = modifier,
        size = size,
        bordered = bordered,
        bottomBordered = bottomBordered,
        singleLine = singleLine,
        singleColumn = singleColumn,
        striped = striped,
    )
}

@Composable
public fun NativeTable(
    headerRows: List<NativeTableRow>,
    bodyRows: List<NativeTableRow>,
    modifier: Modifier = Modifier,
    size: NativeSize = NativeSize.Medium,
    bordered: Boolean = true,
    bottomBordered: Boolean = true,
    singleLine: Boolean = true,
    singleColumn: Boolean = false,
    striped: Boolean = false,
) {
    // Every colour, padding, radius and font value below comes from the semantic table tokens of
    // the current theme defaults.
    val tokens = NativeThemeDefaults.semantic.table
    val shape = RoundedCornerShape(tokens.borderRadius)
    // The column count is the largest number of cells in any header or body row, so one wide row
    // widens the whole table.
    val columnCount = remember(headerRows, bodyRows) { nativeTableColumnCount(headerRows, bodyRows) }
    val columnWidths = remember(headerRows, bodyRows, columnCount) {
        nativeTableColumnWidths(headerRows, bodyRows, columnCount)
    }
    // Padding rows to the full column count means every row emits a cell view for every column.
    // Missing cells therefore still get a background and divider lines.
    val normalizedHeaderRows = remember(headerRows, columnCount) {
        nativeTableNormalizeRows(headerRows, columnCount)
    }
    val normalizedBodyRows = remember(bodyRows, columnCount) {
        nativeTableNormalizeRows(bodyRows, columnCount)
    }

    // Draws the table background and the optional 1dp outline in the rounded shape. The clip keeps
    // corner cell backgrounds inside the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(tokens.tdColor, shape)
            .then(if (bordered) Modifier.border(1.dp, tokens.borderColor, shape) else Modifier)
            .clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Lets the user select text across all cells as one selection.
        SelectionContainer {
            NativeTableLayout(
                headerRows = normalizedHeaderRows,
                bodyRows = normalizedBodyRows,
                columnWidths = columnWidths,
                size = size,
                tokens = tokens,
                bordered = bordered,
                bottomBordered = bottomBordered,
                singleLine = singleLine,
                singleColumn = singleColumn,
                striped = striped,
            )
        }
    }
}

@Composable
private fun NativeTableLayout(
    headerRows: List<NativeTableRow>,
    bodyRows: List<NativeTableRow>,
    columnWidths: List<Dp?>,
    size: NativeSize,
    tokens: NativeTableTokens,
    bordered: Boolean,
    bottomBordered: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    striped: Boolean,
) {
    // Header and body rows are indexed separately, so rowIndex and rowCount describe a row's
    // position within its own section. Only odd-indexed body rows are striped: with four body
    // rows, rows 1 and 3 get the striped colour.
    val rows = remember(headerRows, bodyRows, striped) {
        headerRows.mapIndexed { rowIndex, row ->
            NativeTableLayoutRow(
                row = row,
                rowIndex = rowIndex,
                rowCount = headerRows.size,
                header = true,
                striped = false,
            )
        } + bodyRows.mapIndexed { rowIndex, row ->
            NativeTableLayoutRow(
                row = row,
                rowIndex = rowIndex,
                rowCount = bodyRows.size,
                header = false,
                striped = striped && rowIndex % 2 == 1,
            )
        }
    }
    // The policy is rebuilt only when the column widths or row list change. It captures both, and
    // the cell order of its measurables must match the order the content block emits.
    val layoutPolicy = remember(columnWidths, rows) {
        @Suppress("DEPRECATION")
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                val columnCount = columnWidths.size
                // One measurable per cell, in row-major order.
                val positions = rows.flatMapIndexed { rowIndex, row ->
                    row.row.cells.indices.map { columnIndex ->
                        NativeTableCellPosition(rowIndex = rowIndex, columnIndex = columnIndex)
                    }
                }
                // An empty table reports the minimum constraint size and places nothing.
                if (columnCount == 0 || rows.isEmpty()) {
                    return layout(constraints.minWidth, constraints.minHeight) {}
                }

                val explicitWidthsPx = columnWidths.map { width ->
                    width?.roundToPx()
                }
                // For auto columns, records the widest cell's max intrinsic width. Explicit
                // columns are skipped, so their cells are never asked for intrinsics and their
                // entry stays 0.
                val intrinsicWidthsPx = MutableList(columnCount) { 0 }
                measurables.forEachIndexed { index, measurable ->
                    val position = positions[index]
                    if (explicitWidthsPx.getOrNull(position.columnIndex) != null) return@forEachIndexed
                    intrinsicWidthsPx[position.columnIndex] = max(
                        intrinsicWidthsPx[position.columnIndex],
                        measurable.maxIntrinsicWidth(Constraints.Infinity).coerceAtLeast(0),
                    )
                }

                // Bounded max width is used first; otherwise a positive min width. Null leaves
                // every column at its base width.
                val availableWidthPx = when {
                    constraints.hasBoundedWidth -> constraints.maxWidth
                    constraints.minWidth > 0 -> constraints.minWidth
                    else -> null
                }
                val resolvedColumnWidths = nativeTableResolveColumnWidths(
                    explicitWidthsPx = explicitWidthsPx,
                    intrinsicWidthsPx = intrinsicWidthsPx,
                    availableWidthPx = availableWidthPx,
                )
                // Each row takes the tallest cell's intrinsic height at that cell's resolved
                // column width. Wrapped body text therefore makes its whole row taller.
                val rowHeights = MutableList(rows.size) { 0 }
                measurables.forEachIndexed { index, measurable ->
                    val position = positions[index]
                    val width = resolvedColumnWidths.getOrElse(position.columnIndex) { 0 }
                    rowHeights[position.rowIndex] = max(
                        rowHeights[position.rowIndex],
                        measurable.maxIntrinsicHeight(width).coerceAtLeast(0),
                    )
                }
                // Every cell is measured at exactly its column width and row height, so
                // backgrounds and divider lines fill the grid slot even for short content.
                val placeables = measurables.mapIndexed { index, measurable ->
                    val position = positions[index]
                    val width = resolvedColumnWidths.getOrElse(position.columnIndex) { 0 }
                    val height = rowHeights.getOrElse(position.rowIndex) { 0 }
                    measurable.measure(Constraints.fixed(width = width, height = height))
                }

                // The reported size is clamped to the constraints. When explicit widths exceed the
                // available width, cells can still be placed past the reported width.
                val contentWidth = resolvedColumnWidths.sum()
                val contentHeight = rowHeights.sum()
                return layout(
                    width = contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth),
                    height = contentHeight.coerceIn(constraints.minHeight, constraints.maxHeight),
                ) {
                    // Running sums turn sizes into start offsets: heights [20, 30] give [0, 20,
                    // 50], so entry i is the top of row i.
                    val rowOffsets = rowHeights.runningFold(0) { top, height -> top + height }
                    val columnOffsets = resolvedColumnWidths.runningFold(0) { left, width -> left + width }
                    placeables.forEachIndexed { index, placeable ->
                        val position = positions[index]
                        // placeRelative mirrors the x offset in right-to-left layouts, so the
                        // first column then sits at the right edge.
                        placeable.placeRelative(
                            x = columnOffsets[position.columnIndex],
                            y = rowOffsets[position.rowIndex],
                        )
                    }
                }
            }
        }
    }

    Layout(
        modifier = Modifier.fillMaxWidth(),
        measurePolicy = layoutPolicy,
        content = {
            rows.forEach { layoutRow ->
                layoutRow.row.cells.forEachIndexed { columnIndex, cell ->
                    val isLastColumn = columnIndex == layoutRow.row.cells.lastIndex
                    // This compares against the row's own section size, so the last header row and
                    // the last body row each count as a last row.
                    val isLastRow = layoutRow.rowIndex == layoutRow.rowCount - 1
                    // A right divider is drawn only when singleLine is false and the cell is not
                    // in the last column. The outer border, when enabled, covers the table's right
                    // edge.
                    NativeTableCellView(
                        cell = cell,
                        size = size,
                        tokens = tokens,
                        header = layoutRow.header,
                        striped = layoutRow.striped,
                        // Header cells always get a bottom line; body cells depend on the border flags.
                        drawBottom = when {
                            layoutRow.header -> true
                            // In single-column mode, body rows have no horizontal dividers between
                            // them. The last body row gets a bottom line only if bottomBordered is
                            // set and the outer outline is off.
                            singleColumn && isLastRow -> bottomBordered && !bordered
                            singleColumn -> false
                            // With an outline, the last body row relies on the outline for its
                            // bottom edge. Otherwise every non-last row gets a divider and the
                            // last row follows bottomBordered.
                            bordered && isLastRow -> false
                            else -> bottomBordered || !isLastRow
                        },
                        drawRight = !singleLine && !isLastColumn,
                    )
                }
            }
        },
    )
}

@Composable
private fun NativeTableCellView(
    cell: NativeTableCell,
    size: NativeSize,
    tokens: NativeTableTokens,
    header: Boolean,
    striped: Boolean,
    drawBottom: Boolean,
    drawRight: Boolean,
) {
    // When a cell switches between header, striped and plain, its background fades to the new
    // token colour over the theme's mid duration instead of jumping.
    val background by animateColorAsState(
        targetValue = when {
            header -> tokens.thColor
            striped -> tokens.tdColorStriped
            else -> tokens.tdColor
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeTableEasing,
        ),
        label = "nativeTableCellBackground",
    )

    // The divider modifier comes before padding, so lines are drawn at the cell's outer edge
    // rather than inset by the padding.
    Box(
        modifier = Modifier
            .background(background)
            .heightIn(min = 0.dp)
            .drawNativeTableCellBorder(
                color = tokens.borderColor,
                drawBottom = drawBottom,
                drawRight = drawRight,
            )
            .padding(if (header) tokens.thPadding(size) else tokens.tdPadding(size)),
        contentAlignment = cell.align.toAlignment(),
    ) {
        // The colour is provided both as LocalContentColor and inside the text style, so custom
        // content and Text both pick it up.
        val textColor = if (header) tokens.thTextColor else tokens.tdTextColor
        CompositionLocalProvider(LocalContentColor provides textColor) {
            // The header weight token is clamped to 100..900, the range FontWeight accepts. The
            // "tnum" feature requests tabular digits so numbers line up down a column.
            ProvideTextStyle(
                TextStyle(
                    color = textColor,
                    fontSize = tokens.fontSize(size),
                    lineHeight = tokens.lineHeight,
                    fontWeight = if (header) FontWeight(tokens.thFontWeight.coerceIn(100, 900)) else FontWeight.Normal,
                    textAlign = cell.align.toTextAlign(),
                    fontFeatureSettings = "tnum",
                ),
            ) {
                // Custom content wins over text when a cell has both. A cell with neither renders
                // as an empty padded box.
                when {
                    cell.content != null -> cell.content.invoke(this@Box)
                    // Header text stays on one line with an ellipsis, while body text may wrap
                    // onto any number of lines.
                    cell.text != null -> Text(
                        text = cell.text,
                        maxLines = if (header) 1 else Int.MAX_VALUE,
                        overflow = if (header) TextOverflow.Ellipsis else TextOverflow.Clip,
                    )
                }
            }
        }
    }
}

public fun nativeTableColumnCount(headerRows: List<NativeTableRow>, bodyRows: List<NativeTableRow>): Int {
    // Returns 0 when there are no rows, which later makes the layout emit an empty result.
    return (headerRows + bodyRows).maxOfOrNull { it.cells.size } ?: 0
}

public fun nativeTableNormalizeRows(rows: List<NativeTableRow>, columnCount: Int): List<NativeTableRow> {
    // A non-positive count returns the rows untouched. Longer rows are kept as they are. A
    // one-cell row with a count of 3 gets two default NativeTableCell entries appended, and copy
    // keeps the row's other fields.
    if (columnCount <= 0) return rows
    return rows.map { row ->
        if (row.cells.size >= columnCount) {
            row
        } else {
            row.copy(
                cells = row.cells + List(columnCount - row.cells.size) { NativeTableCell() },
            )
        }
    }
}

/**
 * Each column's width is the first non-null cell width found scanning header rows, then body rows,
 * top to bottom. Null marks the column as auto.
 */
internal fun nativeTableColumnWidths(
    headerRows: List<NativeTableRow>,
    bodyRows: List<NativeTableRow>,
    columnCount: Int,
): List<Dp?> {
    if (columnCount <= 0) return emptyList()
    val allRows = headerRows + bodyRows
    return List(columnCount) { columnIndex ->
        allRows.firstNotNullOfOrNull { row -> row.cells.getOrNull(columnIndex)?.width }
    }
}

/**
 * Columns without an explicit width stretch or shrink to fill the available width, while
 * explicit column widths stay fixed. When the explicit widths alone use up the available
 * width, the columns without an explicit width collapse to zero.
 */
internal fun nativeTableResolveColumnWidths(
    explicitWidthsPx: List<Int?>,
    intrinsicWidthsPx: List<Int>,
    availableWidthPx: Int?,
): List<Int> {
    // Either list may be shorter than the other. A missing intrinsic counts as 0, and a missing
    // explicit entry falls back to the intrinsic.
    val columnCount = maxOf(explicitWidthsPx.size, intrinsicWidthsPx.size)
    if (columnCount <= 0) return emptyList()

    // A negative explicit width is treated as 0, and an explicit width always overrides the
    // intrinsic, even a larger one.
    fun baseWidth(columnIndex: Int): Int {
        return explicitWidthsPx.getOrNull(columnIndex)?.coerceAtLeast(0)
            ?: intrinsicWidthsPx.getOrElse(columnIndex) { 0 }.coerceAtLeast(0)
    }

    val baseWidths = List(columnCount, ::baseWidth)
    val availableWidth = availableWidthPx?.coerceAtLeast(0) ?: return baseWidths
    val baseWidthSum = baseWidths.sum()
    if (baseWidthSum == availableWidth) return baseWidths

    // Only indices present in explicitWidthsPx are examined. Its null entries are the auto
    // columns.
    val autoColumns = explicitWidthsPx.indices.filter { columnIndex ->
        explicitWidthsPx[columnIndex] == null
    }
    // If every column is explicit, any extra width is spread over all of them instead.
    val stretchableColumns = autoColumns.ifEmpty { baseWidths.indices.toList() }
    // Growing example: bases [100 explicit, 50, 150] with 400 available give a delta of 100 over
    // columns 1 and 2. Column 1 gets 100*50/200 = 25 and the last gets the remaining 75, giving
    // [100, 75, 225].
    if (baseWidthSum < availableWidth) {
        return distributeNativeTableWidth(
            widths = baseWidths,
            columns = stretchableColumns,
            delta = availableWidth - baseWidthSum,
            proportional = true,
        )
    }
    // When every column is explicit and they are too wide, the widths are kept and the grid
    // overflows.
    if (autoColumns.isEmpty()) return baseWidths

    val explicitWidthSum = explicitWidthsPx.mapNotNull { width -> width?.coerceAtLeast(0) }.sum()
    val availableAutoWidth = availableWidth - explicitWidthSum
    // When explicit widths fill or exceed the space, auto columns get 0 and explicit columns keep
    // their widths.
    if (availableAutoWidth <= 0) {
        return baseWidths.mapIndexed { columnIndex, width ->
            if (columnIndex in autoColumns) 0 else width
        }
    }

    val autoBaseWidthSum = autoColumns.sumOf { columnIndex -> baseWidths[columnIndex] }
    // When auto columns have no intrinsic width to weigh by, the leftover space is split evenly
    // among them.
    if (autoBaseWidthSum <= 0) {
        val zeroedAutoWidths = baseWidths.mapIndexed { columnIndex, width ->
            if (columnIndex in autoColumns) 0 else width
        }
        return distributeNativeTableWidth(
            widths = zeroedAutoWidths,
            columns = autoColumns,
            delta = availableAutoWidth,
            proportional = false,
        )
    }

    // Shrinking example: 300 available, explicit 100, auto bases 150 and 250. The 200 left over
    // gives 200*150/400 = 75 and then 125. The last auto column takes the remainder so the total
    // matches exactly, and Long math avoids overflow in the product.
    val resolved = baseWidths.toMutableList()
    var assignedAutoWidth = 0
    autoColumns.forEachIndexed { autoIndex, columnIndex ->
        val width = if (autoIndex == autoColumns.lastIndex) {
            availableAutoWidth - assignedAutoWidth
        } else {
            ((availableAutoWidth * baseWidths[columnIndex].toLong()) / autoBaseWidthSum).toInt()
        }.coerceAtLeast(0)
        resolved[columnIndex] = width
        assignedAutoWidth += width
    }
    return resolved
}

/**
 * Converts Dp inputs to pixels with the given density, resolves them, and converts back. An
 * available width that is infinite, NaN or not positive is treated as unbounded.
 */
internal fun nativeTableResolveColumnWidths(
    explicitWidths: List<Dp?>,
    intrinsicWidths: List<Dp>,
    availableWidth: Dp?,
    density: Density,
): List<Dp> {
    return nativeTableResolveColumnWidths(
        explicitWidthsPx = with(density) { explicitWidths.map { width -> width?.roundToPx() } },
        intrinsicWidthsPx = with(density) { intrinsicWidths.map { width -> width.roundToPx() } },
        availableWidthPx = availableWidth
            ?.takeIf { it.value.isFinite() && it > 0.dp }
            ?.let { width -> with(density) { width.roundToPx() } },
    ).map { width -> with(density) { width.toDp() } }
}

/**
 * Adds delta pixels to the listed columns. A non-positive delta or an empty column list returns
 * the widths unchanged.
 */
private fun distributeNativeTableWidth(
    widths: List<Int>,
    columns: List<Int>,
    delta: Int,
    proportional: Boolean,
): List<Int> {
    if (delta <= 0 || columns.isEmpty()) return widths
    val resolved = widths.toMutableList()
    if (proportional) {
        // The proportional split weighs by current widths, and the last column absorbs rounding.
        // If those widths sum to 0, it falls through to the even split.
        val distributableWidth = columns.sumOf { columnIndex ->
            widths.getOrElse(columnIndex) { 0 }.coerceAtLeast(0)
        }
        if (distributableWidth > 0) {
            var assigned = 0
            columns.forEachIndexed { index, columnIndex ->
                val addition = if (index == columns.lastIndex) {
                    delta - assigned
                } else {
                    ((delta.toLong() * widths[columnIndex].coerceAtLeast(0)) / distributableWidth).toInt()
                }
                resolved[columnIndex] += addition
                assigned += addition
            }
            return resolved
        }
    }

    // The even split gives the earliest columns one extra pixel each until the remainder runs out:
    // 10 over 3 columns gives 4, 3, 3.
    val baseAddition = delta / columns.size
    var remainder = delta % columns.size
    columns.forEach { columnIndex ->
        val addition = baseAddition + if (remainder > 0) 1 else 0
        resolved[columnIndex] += addition
        if (remainder > 0) remainder--
    }
    return resolved
}

/**
 * Draws 1dp bottom and right lines behind the content. Each line is centred half a stroke inside
 * the edge so the whole stroke stays within the cell's bounds.
 */
public fun Modifier.drawNativeTableCellBorder(
    color: Color,
    drawBottom: Boolean,
    drawRight: Boolean,
): Modifier = drawBehind {
    val lineWidth = 1.dp.toPx()
    if (drawBottom) {
        val y = size.height - (lineWidth / 2f)
        drawLine(
            color = color,
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = lineWidth,
        )
    }
    if (drawRight) {
        val x = size.width - (lineWidth / 2f)
        drawLine(
            color = color,
            start = Offset(x, 0f),
            end = Offset(x, size.height),
            strokeWidth = lineWidth,
        )
    }
}

/**
 * Tiny shares the Small values here and in both padding helpers.
 */
private fun NativeTableTokens.fontSize(size: NativeSize) = when (size) {
    NativeSize.Tiny,
    NativeSize.Small -> fontSizeSmall
    NativeSize.Medium -> fontSizeMedium
    NativeSize.Large -> fontSizeLarge
}

private fun NativeTableTokens.thPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny,
    NativeSize.Small -> thPaddingSmall
    NativeSize.Medium -> thPaddingMedium
    NativeSize.Large -> thPaddingLarge
}

private fun NativeTableTokens.tdPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny,
    NativeSize.Small -> tdPaddingSmall
    NativeSize.Medium -> tdPaddingMedium
    NativeSize.Large -> tdPaddingLarge
}

/**
 * Every alignment is vertically centred; only the horizontal position changes.
 */
private fun NativeTableAlign.toAlignment(): Alignment = when (this) {
    NativeTableAlign.Left -> Alignment.CenterStart
    NativeTableAlign.Center -> Alignment.Center
    NativeTableAlign.Right -> Alignment.CenterEnd
}

private fun NativeTableAlign.toTextAlign(): TextAlign = when (this) {
    NativeTableAlign.Left -> TextAlign.Start
    NativeTableAlign.Center -> TextAlign.Center
    NativeTableAlign.Right -> TextAlign.End
}

/**
 * These control points match Compose's FastOutSlowInEasing curve.
 */
private val NativeTableEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
