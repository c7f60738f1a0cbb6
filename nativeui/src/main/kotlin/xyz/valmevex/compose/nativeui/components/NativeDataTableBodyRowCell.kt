/*
 * Chooses what one body cell shows from the column type and builds the callbacks its controls
 * fire. Selection cells pass checkbox or radio changes to the row toggle helpers. Expand and tree
 * cells decide whether the row can expand; on toggle they call onLoad before adding the row key,
 * or remove the key when collapsing, then report the set through onExpandedChange. Each callback
 * is wrapped in remember keyed on what it captures, so controls keep a stable lambda until an
 * input changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Renders the content of one body cell: a selection control, an expand control,
// or the cell value (custom render, tree indent with text, or plain text).
@Composable
internal fun <T> BoxScope.NativeDataTableBodyRowCell(
    column: NativeDataTableColumn<T>,
    loading: Boolean,
    row: T,
    rowIndex: Int,
    renderCell: (@Composable (NativeDataTableCellScope<T>) -> Unit)?,
    style: NativeDataTableCellStyle?,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    selectionMode: NativeDataTableSelectionMode,
    checked: Boolean,
    disabled: Boolean,
    rowKey: Any,
    rowKeyOf: (T) -> Any,
    checkedKeys: Set<Any>,
    children: (T) -> List<T>?,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    onCheckedChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    expanded: Boolean,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>) -> Unit)?,
    onLoad: ((T) -> Unit)?,
    onExpandedChange: (Set<Any>) -> Unit,
    expandedKeys: Set<Any>,
    displayRow: NativeDataTableDisplayRow<T>,
    indent: Dp
) {
    when (column.type) {
        NativeDataTableColumnType.Selection -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when (selectionMode) {
                // Loading disables the checkbox as well as the row's own disabled flag. The
                // remember keys list every captured value; a captured value left out of them would
                // keep reaching the helper with its old value.
                NativeDataTableSelectionMode.Multiple -> NativeCheckbox(
                    checked = checked,
                    disabled = disabled || loading,
                    size = NativeSize.Small,
                    onCheckedChange = remember(disabled, loading, row, rowKey, rowKeyOf, checkedKeys, selectionMode, children, cascade, allowCheckingNotLoaded, onCheckedChange) { { c: Boolean -> nativeDataTableToggleRowChecked(disabled, loading, row, rowKey, rowKeyOf, checkedKeys, selectionMode, children, cascade, allowCheckingNotLoaded, onCheckedChange, c) } }
                )
                NativeDataTableSelectionMode.Single -> NativeRadio(
                    checked = checked,
                    disabled = disabled || loading,
                    size = NativeSize.Small,
                    onCheckedChange = remember(disabled, loading, onCheckedChange, rowKey, row) { { c: Boolean -> nativeDataTableSelectRowSingle(disabled, loading, onCheckedChange, rowKey, row, c) } }
                )
            }
        }
        NativeDataTableColumnType.Expand -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // A missing expandable predicate counts as true here. Example: with renderExpand set,
            // no predicate and not loading, the result is true; while loading it is false.
            val expandable = !loading && column.renderExpand != null && (column.expandable?.invoke(row) ?: true)
            val thIconColor = tokens.thIconColor
            val thIconColorActive = tokens.thIconColorActive
            // onLoad runs before the key is added, so a row can begin loading its children as it
            // opens; collapsing only removes the key.
            val onToggle = remember(expanded, onLoad, row, onExpandedChange, expandedKeys, rowKey) {
                {
                    if (!expanded) onLoad?.invoke(row)
                    onExpandedChange(if (expanded) expandedKeys - rowKey else expandedKeys + rowKey)
                }
            }
            NativeDataTableExpandControl(row, rowIndex, expanded, expandable, renderExpandIcon, thIconColor, thIconColorActive, onToggle)
        }
        NativeDataTableColumnType.Default -> {
            // Renderers get the raw value; text cells show null as empty text.
            val value = column.value(row)
            val scope = NativeDataTableCellScope(row = row, rowIndex = rowIndex, column = column, value = value)
            // Precedence is the column's render, then the table-wide renderCell, then tree layout,
            // then plain text, so a column with render skips tree layout.
            when {
                column.render != null -> column.render.invoke(scope)
                renderCell != null -> renderCell.invoke(scope)
                column.tree -> Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    val depth = displayRow.depth
                    // Here a missing predicate counts as false: a row with no children and no
                    // predicate cannot expand, while a predicate returning true makes a childless
                    // row expandable.
                    val expandable = !loading && (displayRow.hasChildren || column.expandable?.invoke(row) == true)
                    val onToggle = remember(loading, expanded, onLoad, row, onExpandedChange, expandedKeys, rowKey) {
                        {
                            // Unlike the expand column, this lambda checks loading itself, which
                            // is why loading is one of its remember keys.
                            if (!loading) {
                                if (!expanded) onLoad?.invoke(row)
                                onExpandedChange(if (expanded) expandedKeys - rowKey else expandedKeys + rowKey)
                            }
                        }
                    }
                    NativeDataTableTreeIndent(depth, indent, expanded, expandable, tokens, onToggle)
                    // weight(1f) gives the text the width left after the indent; the color falls
                    // back to tokens.tdTextColor when style or its color is null.
                    NativeDataTableText(Modifier.weight(1f), value?.toString().orEmpty(), style?.textColor ?: tokens.tdTextColor, tokens.fontSize(size), tokens.lineHeight, column.align, column.ellipsis, column.ellipsisTooltip, column.fixed == null, style?.fontWeight)
                }
                else -> NativeDataTableText(Modifier.fillMaxWidth(), value?.toString().orEmpty(), style?.textColor ?: tokens.tdTextColor, tokens.fontSize(size), tokens.lineHeight, column.align, column.ellipsis, column.ellipsisTooltip, column.fixed == null, style?.fontWeight)
            }
        }
    }
}
