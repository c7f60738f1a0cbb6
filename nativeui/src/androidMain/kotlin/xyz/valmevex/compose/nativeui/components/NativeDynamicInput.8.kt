/*
 * Renders a dynamic input row's default action buttons by placing the shared action content inside
 * a native button group, forwarding the row key, index, flags and callbacks unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

// Button group of the default row action: remove, create and move buttons, without spacing.
@Composable
private fun NativeDynamicInputDefaultActionButtons(
    rowKey: String,
    index: Int,
    disabled: Boolean,
    removeDisabled: Boolean,
    onRemove: (id: String, index: Int) -> Unit,
    onCreate: (id: String, index: Int) -> Unit,
    insertionDisabled: Boolean,
    onMove: (id: String, from: Int, to: Int) -> Unit,
    showSortButton: Boolean,
    isLast: Boolean,
    buttonSize: NativeSize,
) {
    // The size is set only on the group; the content call below receives no size.
    NativeButtonGroup(size = buttonSize, spacing = 0.dp) {
        // Runs inside the group's content lambda, and every parameter except buttonSize is
        // forwarded here by name.
        nativeDynamicInputDefaultActionContent(
            disabled = disabled,
            removeDisabled = removeDisabled,
            onRemove = onRemove,
            rowKey = rowKey,
            index = index,
            insertionDisabled = insertionDisabled,
            onCreate = onCreate,
            showSortButton = showSortButton,
            onMove = onMove,
            isLast = isLast,
        )
    }
}
