/*
 * Collects the cells of one table row through builder calls, then hands them over as a row. Both
 * th and td append a cell, made either from composable content or from plain text, with an
 * alignment that defaults to left and an optional width. The cell overloads forward to th or td
 * depending on the defaultHeader flag set by the enclosing scope. toRow is called after the
 * builder lambda has run and returns a copy of the cells gathered so far.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

class NativeTableRowScope internal constructor(
    private val defaultHeader: Boolean
) {
    /**
     * Cells are kept in the order the builder calls add them, and the row receives them in that
     * order.
     */
    private val cells = mutableListOf<NativeTableCell>()

    fun th(
        align: NativeTableAlign = NativeTableAlign.Left,
        width: Dp? = null,
        content: @Composable BoxScope.() -> Unit
    ) {
        cells += NativeTableCell(
            align = align,
            width = width,
            content = content
        )
    }

    fun th(
        text: String,
        align: NativeTableAlign = NativeTableAlign.Left,
        width: Dp? = null
    ) {
        cells += NativeTableCell(
            text = text,
            align = align,
            width = width
        )
    }

    fun td(
        align: NativeTableAlign = NativeTableAlign.Left,
        width: Dp? = null,
        content: @Composable BoxScope.() -> Unit
    ) {
        cells += NativeTableCell(
            align = align,
            width = width,
            content = content
        )
    }

    fun td(
        text: String,
        align: NativeTableAlign = NativeTableAlign.Left,
        width: Dp? = null
    ) {
        cells += NativeTableCell(
            text = text,
            align = align,
            width = width
        )
    }

    fun cell(
        align: NativeTableAlign = NativeTableAlign.Left,
        width: Dp? = null,
        content: @Composable BoxScope.() -> Unit
    ) {
        // With defaultHeader true, cell(...) forwards its arguments to th, otherwise to td.
        if (defaultHeader) th(align, width, content) else td(align, width, content)
    }

    fun cell(
        text: String,
        align: NativeTableAlign = NativeTableAlign.Left,
        width: Dp? = null
    ) {
        // Same choice as the content overload, e.g. cell("Name") inside a header section becomes
        // th("Name").
        if (defaultHeader) th(text, align, width) else td(text, align, width)
    }

    internal fun toRow(): NativeTableRow {
        // toList copies the cells, so a row already returned keeps its cells even if more are
        // added to this scope later.
        return NativeTableRow(cells.toList())
    }
}
