/*
 * Builds the per-index lambda a lazy list calls to draw the autocomplete menu. It reads
 * items[index], so the index must fall within the list. A group node gets a header and an option
 * node gets a row.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Lazy list item content of the autocomplete menu: group headers and option rows.
internal fun nativeAutoCompleteItemContent(
    items: List<NativeAutoCompleteMenuNode>,
    itemHeight: Dp,
    pendingKey: String?,
    itemFontSize: TextUnit,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    onPendingChange: (String?) -> Unit,
    onOptionSelect: (NativeAutoCompleteMenuNode.Option) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    when (val node = items[index]) {
        is NativeAutoCompleteMenuNode.Group -> {
            // Group headers use a fixed 12.sp font rather than itemFontSize, and they take no
            // callbacks.
            NativeInternalSelectGroupHeader(
                label = node.label,
                itemHeight = itemHeight,
                fontSize = 12.sp,
            )
        }
        is NativeAutoCompleteMenuNode.Option -> {
            // The key comes from the option value, so two options that share value "x" both get
            // "option-x" and are pending together.
            val optionKey = "option-${node.item.value}"
            // The callbacks are remembered per key and node, so each row gets the same lambda
            // across recompositions.
            NativeAutoCompleteOptionRow(
                option = node.item,
                pending = optionKey == pendingKey,
                itemHeight = itemHeight,
                itemFontSize = itemFontSize,
                renderLabel = renderLabel,
                renderOption = renderOption,
                onPending = remember(onPendingChange, optionKey) {
                    { onPendingChange(optionKey) }
                },
                onSelect = remember(onOptionSelect, node) {
                    { onOptionSelect(node) }
                },
            )
        }
    }
}
