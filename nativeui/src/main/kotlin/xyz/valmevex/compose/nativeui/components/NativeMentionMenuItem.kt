/*
 * Renders one mention candidate row inside a LazyColumn items block. The option is looked up by
 * index and marked pending when its index equals the pendingIndex snapshot. The hover and click
 * callbacks are wrapped in remembered lambdas and passed to NativeMentionMenuOption.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * LazyColumn items lambda：渲染单个候选项，并缓存 pending 变更与选中回调。
 */
internal class NativeMentionMenuItem(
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
        val isPending = index == pendingIndex
        // Keyed on the callback and index, so the same lambda instance is reused across
        // recompositions until either of them changes.
        val onPendingChangeAction = remember(onPendingChange, index) {
            { onPendingChange(index) }
        }
        // Keyed on the option itself rather than its index, so a different option at the same
        // position gets a new lambda.
        val onOptionSelectAction = remember(onOptionSelect, option) {
            { onOptionSelect(option) }
        }
        NativeMentionMenuOption(
            option = option,
            pending = isPending,
            itemHeight = itemHeight,
            itemFontSize = itemFontSize,
            renderLabel = renderLabel,
            onPending = onPendingChangeAction,
            onClick = onOptionSelectAction,
        )
    }
}
