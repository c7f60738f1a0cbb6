/*
 * Holds small helpers for body rows and cells. The checkbox and radio handlers never change
 * selection state themselves: they compute the next key set and hand it, with the row and a Check
 * or Uncheck action, to onCheckedChange, which decides what to store. The other helpers draw
 * summary-cell content, draw a chevron into an existing DrawScope, forward text to
 * NativeDataTableTextContent and read the filter popup's open flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Checkbox change of a body row: computes the next selection and reports it,
// unless the row is disabled or still loading.
internal fun <T> nativeDataTableToggleRowChecked(
    disabled: Boolean,
    loading: Boolean,
    row: T,
    rowKey: Any,
    rowKeyOf: (T) -> Any,
    checkedKeys: Set<Any>,
    selectionMode: NativeDataTableSelectionMode,
    children: (T) -> List<T>?,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    onCheckedChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    next: Boolean,
) {
    // A disabled or loading row reports nothing at all, neither a check nor an uncheck, so the
    // callback fires only for rows that can change.
    if (!disabled && !loading) {
        // How the toggle spreads is decided by nativeDataTableSelectionKeysAfterToggle: the mode,
        // cascading through children and checking rows that are not loaded are all passed on as
        // given. next is the checkbox's requested new state.
        val nextKeys = nativeDataTableSelectionKeysAfterToggle(
            row,
            rowKey,
            rowKeyOf,
            checkedKeys,
            next,
            selectionMode,
            children,
            cascade,
            allowCheckingNotLoaded,
            loading,
        )
        // The action follows next: true reports Check and false reports Uncheck, together with the
        // full new key set.
        onCheckedChange(
            nextKeys,
            row,
            if (next) NativeDataTableCheckAction.Check else NativeDataTableCheckAction.Uncheck,
        )
    }
}

// Radio change of a body row: only selecting is reported.
internal fun <T> nativeDataTableSelectRowSingle(
    disabled: Boolean,
    loading: Boolean,
    onCheckedChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    rowKey: Any,
    row: T,
    next: Boolean,
) {
    // Unselecting a radio (next false) is ignored. Selecting replaces the whole selection with
    // this row's key, so a checked set {a} becomes {b} when row b is picked.
    if (next && !disabled && !loading) {
        onCheckedChange(setOf(rowKey), row, NativeDataTableCheckAction.Check)
    }
}

// Content of a summary cell: custom content if given, otherwise the cell text
// styled like a header cell.
@Composable
internal fun <T> BoxScope.NativeDataTableSummaryCellContent(
    cell: NativeDataTableSummaryCell?,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    column: NativeDataTableColumn<T>,
) {
    // Custom content takes priority. Otherwise a null cell renders empty text with the column's
    // alignment, and the text is selectable only in non-fixed columns.
    val content = cell?.content
    if (content != null) {
        content()
    } else {
        NativeDataTableText(
            modifier = Modifier.fillMaxWidth(),
            text = cell?.text ?: "",
            color = tokens.thTextColor,
            fontSize = tokens.fontSize(size),
            lineHeight = tokens.lineHeight,
            align = cell?.align ?: column.align,
            ellipsis = column.ellipsis,
            ellipsisTooltip = column.ellipsisTooltip,
            selectable = column.fixed == null,
            fontWeight = FontWeight(tokens.thFontWeight),
        )
    }
}

// Chevron pointing down when expanded, right when collapsed.
internal fun DrawScope.drawNativeDataTableChevron(expanded: Boolean, color: Color) {
    // Both shapes are open polylines in canvas fractions. Expanded gives a V from (0.2, 0.38) down
    // to (0.5, 0.68) and back up to (0.8, 0.38). Collapsed gives a ">" with its tip at (0.66,
    // 0.5).
    val path = Path().apply {
        if (expanded) {
            moveTo(size.width * 0.2f, size.height * 0.38f)
            lineTo(size.width * 0.5f, size.height * 0.68f)
            lineTo(size.width * 0.8f, size.height * 0.38f)
        } else {
            moveTo(size.width * 0.36f, size.height * 0.2f)
            lineTo(size.width * 0.66f, size.height * 0.5f)
            lineTo(size.width * 0.36f, size.height * 0.8f)
        }
    }
    // The stroke width is a fixed 1.6 pixels in DrawScope units, so it does not grow with the
    // canvas size or with density.
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = 1.6f, cap = StrokeCap.Round),
    )
}

/**
 * Passes every argument on to NativeDataTableTextContent in the same order, unchanged.
 */
@Composable
internal fun NativeDataTableTextBody(
    text: String,
    color: Color,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    align: NativeDataTableAlign,
    ellipsis: Boolean,
    ellipsisTooltip: Boolean,
    fontWeight: FontWeight,
) {
    NativeDataTableTextContent(text, color, fontSize, lineHeight, align, ellipsis, ellipsisTooltip, fontWeight)
}

/**
 * Reading value during composition subscribes the caller to the state, so the caller recomposes
 * when the popup opens or closes.
 */
internal fun nativeDataTableFilterOpen(open: MutableState<Boolean>): Boolean = open.value
