/*
 * Draws one row of the lazy autocomplete menu per index, picking a group header or an option row
 * from the node's type. Each option's pending key is rebuilt from its value and compared with
 * pendingKey to mark the highlighted row. Both per-row callbacks are remembered, so recomposition
 * reuses the same lambda instances while their inputs stay equal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Renders one autocomplete menu node: a group header or a selectable option row.
internal class NativeAutoCompleteMenuItemContent(
    private val items: List<NativeAutoCompleteMenuNode>,
    private val itemHeight: Dp,
    private val pendingKey: String?,
    private val itemFontSize: TextUnit,
    private val renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    private val renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    private val onPendingChange: (String?) -> Unit,
    private val onOptionSelect: (NativeAutoCompleteOption) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        val node = items[index]
        when (node) {
            is NativeAutoCompleteMenuNode.Group -> {
                // Group headers use a fixed 12 sp font rather than itemFontSize.
                NativeInternalSelectGroupHeader(node.label, itemHeight, fontSize = 12.sp)
            }
            is NativeAutoCompleteMenuNode.Option -> {
                // For value "42" this yields "option-42"; the row is highlighted only when
                // pendingKey equals that exact string.
                val optionPendingKey = "option-${node.item.value}"
                val item = node.item
                val onPending = remember(onPendingChange, optionPendingKey) {
                    { onPendingChange(optionPendingKey) }
                }
                val onSelect = remember(onOptionSelect, node) {
                    { onOptionSelect(node.item) }
                }
                NativeAutoCompleteOptionRow(
                    item,
                    optionPendingKey == pendingKey,
                    itemHeight,
                    itemFontSize,
                    renderLabel,
                    renderOption,
                    onPending,
                    onSelect
                )
            }
        }
    }
}
