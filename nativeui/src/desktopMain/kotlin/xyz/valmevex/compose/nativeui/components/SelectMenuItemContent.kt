/*
 * Draws one row of a lazy menu list from its index. It looks up the node, marks it pressed when
 * its key equals pendingKey, and passes it to SelectMenuNode with the shared sizing, rendering and
 * selection callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * The same instance serves every row, so items must cover every index the list requests.
 */
private class SelectMenuItemContent(
    private val items: List<NativeSelectMenuNode>,
    private val selectedValues: Set<String>,
    private val pendingKey: String?,
    private val itemHeight: Dp,
    private val itemFontSize: TextUnit,
    private val showCheckmark: Boolean,
    private val renderLabel: @Composable (NativeSelectOption, Boolean) -> Unit,
    private val renderOption: @Composable (
        option: NativeSelectOption,
        selected: Boolean,
        highlighted: Boolean,
    ) -> Unit,
    private val onPendingChange: (NativeSelectMenuNode?) -> Unit,
    private val onOptionSelect: (NativeSelectOption) -> Unit,
    private val onCreateSelect: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // This throws if index is outside items, so the list's item count must equal items.size.
        val item = items[index]
        // Only a row whose node key equals pendingKey is drawn as pressed.
        val pendingPressed = nativeSelectMenuNodeKey(item) == pendingKey
        // Keyed on the callback and the item, this lambda keeps its identity across recompositions
        // until either changes. It always reports this row's own node.
        val onPending = remember(onPendingChange, item) {
            { onPendingChange(item) }
        }
        SelectMenuNode(
            item = item,
            selectedValues = selectedValues,
            pendingPressed = pendingPressed,
            itemHeight = itemHeight,
            itemFontSize = itemFontSize,
            showCheckmark = showCheckmark,
            renderLabel = renderLabel,
            renderOption = renderOption,
            onPending = onPending,
            onOptionSelect = onOptionSelect,
            onCreateSelect = onCreateSelect,
        )
    }
}
