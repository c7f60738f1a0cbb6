/*
 * Renders one mention option of a lazy menu list, picked from items by index, through
 * NativeMentionMenuOption. Each call reads the option, marks it highlighted when it sits at the
 * pending index, and hands over remembered callbacks that report that index as pending or that
 * option as selected.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** 菜单列表中按索引渲染单个提及选项。 */
internal class NativeMentionMenuItemContent(
    private val items: List<NativeMentionOption>,
    private val pendingIndex: Int,
    private val itemHeight: Dp,
    private val itemFontSize: TextUnit,
    private val renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    private val onPendingChange: (Int) -> Unit,
    private val onOptionSelect: (NativeMentionOption) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Only the item whose index equals pendingIndex is highlighted; a pendingIndex of -1
        // highlights none.
        val highlighted = index == pendingIndex
        // Keyed on the callback and index, so recompositions reuse the same lambda until either
        // changes.
        val pendingChangeAction = remember(onPendingChange, index) {
            { onPendingChange(index) }
        }
        val optionSelectAction = remember(onOptionSelect, option) {
            { onOptionSelect(option) }
        }
        NativeMentionMenuOption(
            option = option,
            pending = highlighted,
            itemHeight = itemHeight,
            itemFontSize = itemFontSize,
            renderLabel = renderLabel,
            onPending = pendingChangeAction,
            onClick = optionSelectAction
        )
    }
}
