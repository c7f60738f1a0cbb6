/*
 * Helpers for a native data table: recursive tree walks that lay nested column headers out into
 * header rows, flatten an expandable row tree into display rows, and collect every row or row key;
 * a draw modifier that paints the shadow beside fixed columns; and CSV export. Every walk is
 * depth-first and appends to a mutable list that the caller supplies. The header walk returns each
 * column's leaf span so that a parent covers exactly the leaf range of its children.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Indices of columns that may still grow: with preferFlexible, columns with an explicit width are skipped,
// and columns already at their max width are never included.
private fun nativeDataTableExpandableColumns(
    constrained: List<Dp>,
    explicitWidths: List<Dp?>,
    maxWidths: List<Dp?>,
    preferFlexible: Boolean,
): List<Int> = constrained.indices.filter { index ->
    (!preferFlexible || explicitWidths.getOrNull(index) == null) &&
        maxWidths.getOrNull(index)?.let { max -> constrained[index] >= max } != true
}

// Places the header cell of a column (and its children) into the row of its depth; returns its leaf span.
private fun <T> nativeDataTableHeaderRowsVisit(
    rows: List<MutableList<NativeDataTableHeaderCellInfo<T>>>,
    maxDepth: Int,
    totalLeafCount: Int,
    column: NativeDataTableColumn<T>,
    depth: Int,
    leafStart: Int,
): Int {
    // A group's span is the sum of the spans its children return, laid left to right with
    // childStart advancing; for example, children of a leaf, a leaf and a two-leaf group give 1 +
    // 1 + 2 = 4.
    val leafSpan = if (column.children.isEmpty()) {
        1
    } else {
        var childStart = leafStart
        column.children.sumOf { child ->
            val childSpan = nativeDataTableHeaderRowsVisit(
                rows,
                maxDepth,
                totalLeafCount,
                child,
                depth + 1,
                childStart,
            )
            childStart += childSpan
            childSpan
        }
    }
    val isLeaf = column.children.isEmpty()
    // A leaf's stored span honours titleColSpan (at least 1), but the span it returns stays 1, so
    // the starts of its sibling leaves do not shift.
    val resolvedLeafSpan = if (isLeaf) column.titleColSpan.coerceAtLeast(1) else leafSpan
    // rows needs an entry for every depth in the tree. A leaf's row span is maxDepth - depth, so
    // with maxDepth 3 a leaf at depth 1 fills two header rows. The cell is flagged last once its
    // span reaches totalLeafCount.
    rows[depth].add(
        NativeDataTableHeaderCellInfo(
            column,
            leafStart,
            resolvedLeafSpan,
            if (isLeaf) maxDepth - depth else 1,
            isLeaf,
            leafStart + resolvedLeafSpan >= totalLeafCount,
        ),
    )
    return leafSpan
}

// Flattens the row tree into display rows, descending only into expanded rows that have children.
private fun <T> nativeDataTableDisplayRowsVisit(
    rowKey: (T) -> Any,
    children: (T) -> List<T>,
    result: MutableList<NativeDataTableDisplayRow<T>>,
    expandedKeys: Set<Any>,
    items: List<T>,
    depth: Int,
) {
    items.forEach { row ->
        val key = rowKey(row)
        val rowChildren = children(row)
        // result.size before the add is the row's position in the whole flattened list, across all
        // recursion levels.
        result.add(NativeDataTableDisplayRow(row, key, depth, result.size, rowChildren.isNotEmpty()))
        // Children are fetched even when the row is collapsed so the hasChildren flag is set; the
        // walk descends only when the key is expanded.
        if (key in expandedKeys && rowChildren.isNotEmpty()) {
            nativeDataTableDisplayRowsVisit(rowKey, children, result, expandedKeys, rowChildren, depth + 1)
        }
    }
}

// Collects the keys of all rows in the tree, parents before their children.
private fun <T> nativeDataTableAllKeysVisit(
    keys: MutableList<Any>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>,
    items: List<T>,
) {
    // Visits the whole tree whatever the expansion state.
    items.forEach { row ->
        keys.add(rowKey(row))
        nativeDataTableAllKeysVisit(keys, rowKey, children, children(row))
    }
}

// Collects all rows in the tree, parents before their children.
private fun <T> nativeDataTableAllRowsVisit(
    rows: MutableList<T>,
    children: (T) -> List<T>,
    items: List<T>,
) {
    items.forEach { row ->
        rows.add(row)
        nativeDataTableAllRowsVisit(rows, children, children(row))
    }
}

private fun Modifier.drawNativeDataTableFixedShadow(
    fixedShadow: NativeDataTableFixedShadow,
    color: Color,
): Modifier = drawWithContent {
    drawContent()
    // The shadow is 36dp wide and is drawn outside the component's bounds, after the content.
    val width = 36.dp.toPx()
    val softWidth = 12.dp.toPx()
    when (fixedShadow) {
        // Starts at the right edge in full colour and fades to transparent by 12/36 ≈ 0.33 of the
        // width.
        NativeDataTableFixedShadow.LeftEnd -> {
            val brush = Brush.horizontalGradient(
                colorStops = arrayOf(
                    0f to color,
                    (softWidth / width).coerceIn(0f, 1f) to Color.Transparent,
                ),
                startX = size.width,
                endX = size.width + width,
            )
            drawRect(
                brush = brush,
                topLeft = Offset(size.width, 0f),
                size = Size(width, size.height),
            )
        }

        // Lies left of the content; it stays transparent up to (36 - 12)/36 ≈ 0.67, then ramps to
        // full colour at the left edge.
        NativeDataTableFixedShadow.RightStart -> {
            val brush = Brush.horizontalGradient(
                colorStops = arrayOf(
                    0f to Color.Transparent,
                    ((width - softWidth) / width).coerceIn(0f, 1f) to Color.Transparent,
                    1f to color,
                ),
                startX = -width,
                endX = 0f,
            )
            drawRect(
                brush = brush,
                topLeft = Offset(-width, 0f),
                size = Size(width, size.height),
            )
        }
    }
}

private fun <T> nativeDataTableGenerateCsv(
    columns: List<NativeDataTableColumn<T>>,
    rows: List<T>,
    getCsvCell: ((Any?, T, NativeDataTableColumn<T>) -> String?)?,
    getCsvHeader: ((NativeDataTableColumn<T>) -> String?)?,
    includeHeader: Boolean,
): String = buildString {
    if (includeHeader) {
        append(columns.joinToString(",") { column ->
            val title = getCsvHeader?.invoke(column) ?: column.title.ifEmpty { column.key.toString() }
            nativeDataTableEscapeCsv(title)
        }).append('\n')
    }
    rows.forEach { row ->
        append(columns.joinToString(",") { column ->
            val value = column.value(row)
            // A null from getCsvCell falls back to the value's text, and a null value becomes an
            // empty cell.
            val cell = getCsvCell?.invoke(value, row, column) ?: value?.toString().orEmpty()
            nativeDataTableEscapeCsv(cell)
        })
        // Each row, the last included, ends with a newline.
        append('\n')
    }
}
