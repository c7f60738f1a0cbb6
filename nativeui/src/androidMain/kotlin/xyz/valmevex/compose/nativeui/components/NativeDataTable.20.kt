/*
 * Private pieces of a data table's UI: a filter panel that edits a local draft of selected filter
 * values, a pagination row with a page-size selector, canvas-drawn sorter, filter and expand
 * icons, and a width-summing helper. The panel keeps its own draft seeded from the caller's
 * values, and only OK hands that draft back through onSubmit. The icons draw paths in fractions of
 * their canvas size, so they scale with whatever size they are given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

@Composable
private fun NativeDataTableFilterPanel(
    column: NativeDataTableColumn,
    initialValues: List<Any>,
    tokens: NativeDataTableTokens,
    modifier: Modifier = Modifier,
    onCancel: () -> Unit,
    onSubmit: (List<Any>) -> Unit,
) {
    // The draft is seeded once by remember with no key, so a later change to initialValues does
    // not reset it while the panel stays in composition; every edit stays local until OK.
    var draft by remember { mutableStateOf(initialValues) }
    Column(
        modifier = modifier.width(264.dp).background(Color.White, RoundedCornerShape(4.dp)).padding(4.dp),
    ) {
        // Checked state matches by nativeDataTableFilterKey rather than by equality, so a draft
        // value and a filter value with the same key count as one; unchecking removes every draft
        // entry sharing that key.
        column.filters.forEach { filter ->
            NativeDataTableCheckbox(
                checked = draft.any { it.nativeDataTableFilterKey() == filter.value.nativeDataTableFilterKey() },
                label = filter.text,
                onCheckedChange = { checked ->
                    draft = if (checked) draft + filter.value else draft.filterNot { it.nativeDataTableFilterKey() == filter.value.nativeDataTableFilterKey() }
                },
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            // Reset only empties the draft and calls nothing, so the caller sees the cleared
            // selection only after OK is pressed.
            NativeDataTableSmallButton("Reset", { draft = emptyList() }, tokens, filled = false)
            Spacer(Modifier.width(8.dp))
            // OK passes the current draft as it stands, while Cancel calls onCancel and the draft
            // is never submitted.
            NativeDataTableSmallButton("OK", { onSubmit(draft) }, tokens)
            Spacer(Modifier.width(8.dp))
            NativeDataTableSmallButton("Cancel", onCancel, tokens, filled = false)
        }
    }
}

@Composable
private fun NativeDataTablePaginationBar(
    pagination: NativeDataTablePagination,
    currentPage: Int,
    pageCount: Int,
    pageSize: Int,
    tokens: NativeDataTableTokens,
    onUpdatePage: (Int) -> Unit,
    onUpdatePageSize: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BasicText(pagination.position, style = tokens.paginationTextStyle)
        BasicText("每页展示", style = tokens.paginationTextStyle)
        // Options come from showSizeChanger; when it is null the only option is the current
        // pageSize. The selection is always the current pageSize, and the callback takes the first
        // selected value and parses it, so picking "20" calls onUpdatePageSize(20), while an empty
        // or non-numeric value calls nothing.
        NativeDataTableSelect(pagination.showSizeChanger?.options?.map { it.toString() } ?: listOf(pageSize.toString()), listOf(pageSize.toString()), { _, values -> values.firstOrNull()?.toIntOrNull()?.let(onUpdatePageSize) }, modifier = Modifier.width(96.dp), tokens = tokens)
        BasicText("条数据", style = tokens.paginationTextStyle)
    }
}

@Composable
private fun NativeDataTableSorterIcon(
    order: NativeDataTableSortOrder,
    size: Dp,
    color: Color,
) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // The up triangle spans 18% to 42% of the height and the down triangle 58% to 82%, leaving
        // a gap between them in the middle.
        val up = Path().apply {
            moveTo(w * 0.5f, h * 0.18f)
            lineTo(w * 0.82f, h * 0.42f)
            lineTo(w * 0.18f, h * 0.42f)
            close()
        }
        val down = Path().apply {
            moveTo(w * 0.18f, h * 0.58f)
            lineTo(w * 0.82f, h * 0.58f)
            lineTo(w * 0.5f, h * 0.82f)
            close()
        }
        // Descend dims the up arrow to 0.36 alpha and Ascend dims the down arrow; any other order
        // draws both arrows at full alpha.
        drawPath(up, color.copy(alpha = if (order == NativeDataTableSortOrder.Descend) 0.36f else 1f))
        drawPath(down, color.copy(alpha = if (order == NativeDataTableSortOrder.Ascend) 0.36f else 1f))
    }
}

@Composable
private fun NativeDataTableFilterIcon(
    active: Boolean,
    size: Dp,
    color: Color,
) {
    Canvas(Modifier.size(size)) {
        // Stroke widths are raw pixels, not dp, so the outline does not scale with screen density;
        // active only thickens it.
        val stroke = if (active) 1.8f else 1.5f
        // Funnel outline: a top edge from 18% to 82% of the width at 24% of the height, narrowing
        // into a stem between 42% and 58% of the width.
        val path = Path().apply {
            moveTo(this@Canvas.size.width * 0.18f, this@Canvas.size.height * 0.24f)
            lineTo(this@Canvas.size.width * 0.82f, this@Canvas.size.height * 0.24f)
            lineTo(this@Canvas.size.width * 0.58f, this@Canvas.size.height * 0.52f)
            lineTo(this@Canvas.size.width * 0.58f, this@Canvas.size.height * 0.78f)
            lineTo(this@Canvas.size.width * 0.42f, this@Canvas.size.height * 0.86f)
            lineTo(this@Canvas.size.width * 0.42f, this@Canvas.size.height * 0.52f)
            close()
        }
        drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
    }
}

@Composable
private fun NativeDataTableExpandButton(
    expanded: Boolean,
    enabled: Boolean,
    color: Color,
    activeColor: Color,
    onClick: () -> Unit,
) {
    NativeDataTableHoverBox(
        enabled = enabled,
        shape = RoundedCornerShape(2.dp),
        modifier = Modifier.size(17.dp),
        onClick = onClick,
    ) { state ->
        val resolvedColor = when {
            // Branch order matters: disabled wins first, then expanded keeps activeColor even
            // while hovered or pressed, and pressed wins over hover.
            !enabled -> color.copy(alpha = 0.38f)
            expanded -> activeColor
            state.isDepressed -> color.copy(alpha = NativeDataTableTokens.ClickedOpacity)
            state.isHovering -> color.copy(alpha = NativeDataTableTokens.HoverOpacity)
            else -> color
        }
        Canvas(Modifier.size(9.dp)) {
            val path = Path().apply {
                // Expanded draws a downward chevron and collapsed a right-pointing one, as open
                // polylines stroked rather than filled.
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
            drawPath(path, if (enabled) resolvedColor else color.copy(alpha = 0.38f), style = Stroke(width = 1.8f, cap = StrokeCap.Round))
        }
    }
}

/**
 * Sums the widths starting at 0.dp, so an empty list gives 0.dp and [100.dp, 64.dp] gives 164.dp.
 */
private fun totalWidth(constrained: List<Dp>): Dp = constrained.fold(0.dp) { acc, width -> acc + width }
