/*
 * Lays out nested column headers into per-depth rows with spans, flattens a tree of rows into
 * visible rows by expanded keys, and collects every row key, all by recursive walks appending to
 * caller-owned lists. It also draws the fixed-column edge shadow and builds CSV header and cell
 * text through optional callbacks before escaping.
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

// Columns that may still grow: skips explicitly sized columns when flexible ones are preferred,
// and columns that already reached their maximum width.
internal fun nativeDataTableExpandableColumns(
    constrained: List<Dp>,
    explicitWidths: List<Dp?>,
    maxWidths: List<Dp?>,
    preferFlexible: Boolean,
): List<Int> = constrained.indices.filter { columnIndex ->
    if (preferFlexible && explicitWidths.getOrNull(columnIndex) != null) {
        return@filter false
    }
    val max = maxWidths.getOrNull(columnIndex)
    max == null || constrained[columnIndex] < max
}

internal fun <T> nativeDataTableHeaderRowsVisit(
    rows: List<MutableList<NativeDataTableHeaderCellInfo<T>>>,
    maxDepth: Int,
    totalLeafCount: Int,
    column: NativeDataTableColumn<T>,
    depth: Int,
    leafStart: Int,
): Int {
    // Returns leaf columns covered, so the parent can place the next sibling: a leaf counts 1, a
    // group sums its children, each starting where the previous ended. Example: a group at
    // leafStart 3 with two leaves places them at 3 and 4 and returns 2. A leaf's titleColSpan is
    // not counted here.
    val leafSpan = if (column.children.isEmpty()) {
        1
    } else {
        var childLeafStart = leafStart
        column.children.sumOf { child ->
            val span = nativeDataTableHeaderRowsVisit(
                rows = rows,
                maxDepth = maxDepth,
                totalLeafCount = totalLeafCount,
                column = child,
                depth = depth + 1,
                leafStart = childLeafStart,
            )
            childLeafStart += span
            span
        }
    }
    val isLeaf = column.children.isEmpty()
    val titleColSpan = if (isLeaf) column.titleColSpan.coerceAtLeast(1) else leafSpan
    // rows needs an entry for each depth below maxDepth. A leaf's rowSpan reaches the bottom: with
    // maxDepth 3, a leaf at depth 1 spans 2 rows, while a group spans 1.
    rows[depth] += NativeDataTableHeaderCellInfo(
        column = column,
        leafStart = leafStart,
        leafSpan = titleColSpan,
        rowSpan = if (isLeaf) maxDepth - depth else 1,
        isLeaf = isLeaf,
        isLast = leafStart + titleColSpan >= totalLeafCount,
    )
    return leafSpan
}

internal fun <T : Any> nativeDataTableDisplayRowsVisit(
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
        // rowIndex is the size before appending, so it is the row's position in the pre-order
        // flattened list across all depths.
        result += NativeDataTableDisplayRow(
            row = row,
            key = key,
            depth = depth,
            rowIndex = result.size,
            hasChildren = rowChildren.isNotEmpty(),
        )
        // Children follow their parent only when it is expanded; collapsed subtrees add no rows.
        if (key in expandedKeys && rowChildren.isNotEmpty()) {
            nativeDataTableDisplayRowsVisit(
                rowKey = rowKey,
                children = children,
                result = result,
                expandedKeys = expandedKeys,
                items = rowChildren,
                depth = depth + 1,
            )
        }
    }
}

internal fun <T : Any> nativeDataTableAllKeysVisit(
    keys: MutableList<Any>,
    rowKey: (T) -> Any,
    children: (T) -> List<T>,
    items: List<T>,
) {
    // Unlike the display walk, this collects keys of every descendant in pre-order, whatever is
    // expanded.
    items.forEach { row ->
        keys += rowKey(row)
        nativeDataTableAllKeysVisit(
            keys = keys,
            rowKey = rowKey,
            children = children,
            items = children(row),
        )
    }
}

// Draws a gradient shadow just outside the fixed column edge, over the scrolling content.
internal fun Modifier.drawNativeDataTableFixedShadow(
    fixedShadow: NativeDataTableFixedShadow,
    shadowColor: Color,
): Modifier {
    return this.drawWithContent {
        drawContent()
        // Only the 12dp of the 36dp strip nearest the fixed edge is tinted: RightStart stays
        // transparent up to stop (36-12)/36 ≈ 0.67, then ramps to shadowColor at x=0; LeftEnd
        // fades out by stop 12/36 ≈ 0.33.
        val directionWidth = 36.dp.toPx()
        val offset = 12.dp.toPx()
        val gradient = when (fixedShadow) {
            NativeDataTableFixedShadow.RightStart -> Brush.horizontalGradient(
                0f to Color.Transparent,
                ((directionWidth - offset) / directionWidth).coerceIn(0f, 1f) to Color.Transparent,
                1f to shadowColor,
                startX = -directionWidth,
                endX = 0f,
            )
            NativeDataTableFixedShadow.LeftEnd -> Brush.horizontalGradient(
                0f to shadowColor,
                (offset / directionWidth).coerceIn(0f, 1f) to Color.Transparent,
                startX = size.width,
                endX = size.width + directionWidth,
            )
        }
        val topLeft = when (fixedShadow) {
            NativeDataTableFixedShadow.RightStart -> Offset(-directionWidth, 0f)
            NativeDataTableFixedShadow.LeftEnd -> Offset(size.width, 0f)
        }
        // The rect lies outside the element's bounds and is drawn after drawContent, so it paints
        // above the content.
        drawRect(
            brush = gradient,
            topLeft = topLeft,
            size = Size(directionWidth, size.height),
        )
    }
}

internal fun nativeDataTableGenerateCsvHeader(
    getCsvHeader: ((NativeDataTableColumn<*>) -> String?)?,
    column: NativeDataTableColumn<*>,
): CharSequence {
    // Uses the callback's non-null result, else the title, else the key's string when the title is
    // empty.
    val raw = getCsvHeader?.invoke(column) ?: column.title.ifEmpty { column.key.toString() }
    return nativeDataTableEscapeCsv(raw)
}

internal fun <T : Any> nativeDataTableGenerateCsvCell(
    row: T,
    getCsvCell: ((Any?, T, NativeDataTableColumn<T>) -> String?)?,
    column: NativeDataTableColumn<T>,
): CharSequence {
    val value = column.value(row)
    // A null callback result falls back to the value's toString; a null value gives an empty
    // field.
    val raw = getCsvCell?.invoke(value, row, column) ?: value?.toString().orEmpty()
    return nativeDataTableEscapeCsv(raw)
}
