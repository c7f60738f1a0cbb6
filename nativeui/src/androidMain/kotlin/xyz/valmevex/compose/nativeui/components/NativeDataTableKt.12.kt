/*
 * Draws the inside of one data-table body cell, choosing what to show from the column's type.
 * Selection columns show a checkbox or radio that reports the new state through onCheckedChange.
 * Expand columns and tree columns both toggle the row's key in the expanded-key set, which is
 * passed back whole through onExpandedChange. Before that set gains a key, onLoad is given the
 * row. Other columns show either a custom renderer or the cell value as text, styled from the
 * table tokens and the optional cell style.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Content of one body cell: a selection control, an expand control, or the cell text.
@Composable
private fun NativeDataTableBodyRowCellContent(
    column: NativeDataTableColumn<Any?>,
    loading: Boolean,
    row: Any?,
    rowIndex: Int,
    renderCell: (@Composable NativeDataTableCellScope<Any?>.() -> Unit)?,
    style: NativeDataTableCellStyle?,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    selectionMode: NativeDataTableSelectionMode,
    checked: Boolean,
    disabled: Boolean,
    rowKey: Any?,
    rowKeyOf: (Any?) -> Any?,
    checkedKeys: Set<Any?>,
    children: (Any?) -> List<Any?>?,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    onCheckedChange: (Any?, Any?, Boolean) -> Unit,
    expanded: Boolean,
    renderExpandIcon: @Composable (NativeDataTableExpandScope<Any?>) -> Unit,
    onLoad: ((Any?) -> Unit)?,
    onExpandedChange: (Set<Any?>) -> Unit,
    expandedKeys: Set<Any?>,
    displayRow: NativeDataTableDisplayRow<Any?>,
    indent: Dp,
    scope: BoxScope,
) {
    // Exactly one branch runs for each column type, so a cell never mixes a selection control, an
    // expand control and text.
    when (column.type) {
        NativeDataTableColumnType.Selection -> Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The selection mode picks the control: Multiple gives a checkbox, Single gives a
            // radio. Both report the row, its key and the new state.
            when (selectionMode) {
                // The control is disabled while the row is disabled or loading, and the callback
                // checks the same flags, so no change is reported in either state.
                NativeDataTableSelectionMode.Multiple -> NativeCheckbox(
                    checked = checked,
                    onCheckedChange = {
                        if (!disabled && !loading) onCheckedChange(row, rowKey, it)
                    },
                    disabled = disabled || loading,
                    size = NativeSize.Small,
                )
                NativeDataTableSelectionMode.Single -> NativeRadio(
                    selected = checked,
                    onSelectedChange = {
                        if (!disabled && !loading) onCheckedChange(row, rowKey, it)
                    },
                    disabled = disabled || loading,
                    size = NativeSize.Small,
                )
            }
        }
        NativeDataTableColumnType.Expand -> {
            // Expansion needs three things: the row is not loading, the column has an expand
            // renderer, and the column's expandable predicate allows it. When the column has no
            // predicate, every such row may expand.
            val canExpand = !loading && column.renderExpand != null && (column.expandable?.invoke(row) ?: true)
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // On toggle, a collapsed row first goes to onLoad and then gains its key; an
                // expanded row only loses its key. For example, with expanded keys {a} and row key
                // b, expanding gives {a, b}.
                NativeDataTableExpandControl(
                    row = row,
                    rowIndex = rowIndex,
                    expanded = expanded,
                    canExpand = canExpand,
                    renderExpandIcon = renderExpandIcon,
                    arrowColor = tokens.thIconColor,
                    arrowColorActive = tokens.thIconColorActive,
                    onToggle = {
                        if (!expanded) onLoad?.invoke(row)
                        onExpandedChange(
                            if (expanded) expandedKeys - rowKey else expandedKeys + rowKey,
                        )
                    },
                )
            }
        }
        NativeDataTableColumnType.Default -> {
            // The cell value is read once and shared by the custom renderers and the text branches
            // through the cell scope.
            val value = column.value(row)
            val cellScope = NativeDataTableCellScope(row, rowIndex, column, value)
            // Renderers are tried in order: the column's own render, then the table-wide
            // renderCell, then tree layout, then plain text.
            when {
                column.render != null -> column.render.invoke(cellScope)
                renderCell != null -> {
                    renderCell.invoke(cellScope)
                }
                column.tree -> {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Here a missing expandable predicate counts as false, unlike in the
                        // expand column, so a tree row can expand only when it has children or the
                        // predicate returns true.
                        val expandable = !loading && (
                            displayRow.hasChildren || column.expandable?.invoke(row) == true
                        )
                        // The indent grows with the row's depth and holds the toggle. The toggle
                        // rechecks loading, so a row that is still loading does not change the
                        // expanded set.
                        NativeDataTableTreeIndent(
                            depth = displayRow.depth,
                            indent = indent,
                            expanded = expanded,
                            expandable = expandable,
                            tokens = tokens,
                            onToggle = {
                                if (!loading) {
                                    if (!expanded) onLoad?.invoke(row)
                                    onExpandedChange(
                                        if (expanded) expandedKeys - rowKey else expandedKeys + rowKey,
                                    )
                                }
                            },
                        )
                        // The text takes the width left over after the indent. A null value shows
                        // as empty text, and wrapping is allowed only when the column is not
                        // fixed.
                        NativeDataTableText(
                            modifier = Modifier
                                .weight(1f)
                                ,
                            text = value?.toString().orEmpty(),
                            color = style?.textColor ?: tokens.tdTextColor,
                            fontSize = tokens.fontSize(size),
                            lineHeight = tokens.lineHeight,
                            align = column.align,
                            ellipsis = column.ellipsis,
                            ellipsisTooltip = column.ellipsisTooltip,
                            allowWrap = column.fixed == null,
                            fontWeight = style?.fontWeight,
                        )
                    }
                }
                else -> {
                    // Without tree indent the text fills the whole cell width and follows the same
                    // null, colour and wrapping rules as the tree text.
                    NativeDataTableText(
                        modifier = Modifier
                            .fillMaxWidth()
                            ,
                        text = value?.toString().orEmpty(),
                        color = style?.textColor ?: tokens.tdTextColor,
                        fontSize = tokens.fontSize(size),
                        lineHeight = tokens.lineHeight,
                        align = column.align,
                        ellipsis = column.ellipsis,
                        ellipsisTooltip = column.ellipsisTooltip,
                        allowWrap = column.fixed == null,
                        fontWeight = style?.fontWeight,
                    )
                }
            }
        }
    }
}
