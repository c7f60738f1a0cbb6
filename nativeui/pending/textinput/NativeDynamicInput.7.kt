package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

@Composable
private fun RowScope.NativeDynamicInputInputPreset(
    value: String,
    placeholder: String,
    disabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    NativeTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = placeholder,
        disabled = disabled
    )
}

@Composable
private fun NativeDynamicInputItem(
    item: Any,
    index: Int,
    rowKey: String,
    itemModifier: Modifier,
    preset: NativeDynamicInputPreset,
    placeholder: String,
    keyPlaceholder: String,
    valuePlaceholder: String,
    disabled: Boolean,
    buttonSize: NativeSize,
    showSortButton: Boolean,
    removeDisabled: Boolean,
    insertionDisabled: Boolean,
    isLast: Boolean,
    content: (@Composable (Int, Any) -> Unit)?,
    action: (@Composable (Int) -> Unit)?,
    onUpdateItem: (Int, Any) -> Unit,
    onCreate: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
    onCreateByRow: (String, Int) -> Unit,
    onRemoveByRow: (String, Int) -> Unit,
    onMoveByRow: (String, Int, Int) -> Unit,
) {
    Row(
        modifier = itemModifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Custom content replaces the preset editor completely, so onUpdateItem is only called
        // through the presets.
        if (content != null) {
            content(index, item)
        } else {
            when (preset) {
                NativeDynamicInputPreset.INPUT -> {
                    NativeDynamicInputInputPreset(
                        value = item as String,
                        placeholder = placeholder,
                        disabled = disabled,
                        onValueChange = { onUpdateItem(index, it) }
                    )
                }

                NativeDynamicInputPreset.PAIR -> {
                    NativeDynamicInputPairPreset(
                        value = item as NativeDynamicInputPair,
                        keyPlaceholder = keyPlaceholder,
                        valuePlaceholder = valuePlaceholder,
                        disabled = disabled,
                        onValueChange = { onUpdateItem(index, it) }
                    )
                }
            }
        }
        // A custom action replaces all default buttons. Only the default buttons use the row-key
        // callbacks; the index-only onCreate, onRemove and onMove are not called in this function.
        if (action != null) {
            action(index)
        } else {
            NativeDynamicInputDefaultAction(
                rowKey = rowKey,
                index = index,
                buttonSize = buttonSize,
                disabled = disabled,
                removeDisabled = removeDisabled,
                insertionDisabled = insertionDisabled,
                showSortButton = showSortButton,
                isLast = isLast,
                onCreate = onCreateByRow,
                onRemove = onRemoveByRow,
                onMove = onMoveByRow
            )
        }
    }
}

@Composable
private fun RowScope.NativeDynamicInputPairPreset(
    value: NativeDynamicInputPair,
    keyPlaceholder: String,
    valuePlaceholder: String,
    disabled: Boolean,
    onValueChange: (NativeDynamicInputPair) -> Unit,
) {
    // The weight makes the pair take the row width left over after the action buttons. Each field
    // then gets an equal half of it.
    Row(modifier = Modifier.weight(1f)) {
        NativeTextField(
            modifier = Modifier.weight(1f),
            value = value.key,
            onValueChange = { onValueChange(value.copy(key = it)) },
            placeholder = keyPlaceholder,
            disabled = disabled
        )
        NativeTextField(
            modifier = Modifier.weight(1f).padding(start = 12.dp),
            value = value.value,
            onValueChange = { onValueChange(value.copy(value = it)) },
            placeholder = valuePlaceholder,
            disabled = disabled
        )
    }
}

@Composable
private fun NativeDynamicInputDefaultAction(
    rowKey: String,
    index: Int,
    buttonSize: NativeSize,
    disabled: Boolean,
    removeDisabled: Boolean,
    insertionDisabled: Boolean,
    showSortButton: Boolean,
    isLast: Boolean,
    onCreate: (String, Int) -> Unit,
    onRemove: (String, Int) -> Unit,
    onMove: (String, Int, Int) -> Unit,
) {
    NativeButtonGroup(size = buttonSize, spacing = 0.dp) {
        NativeButton(
            onClick = { onRemove(rowKey, index) },
            icon = NativeIcons.Remove,
            disabled = (removeDisabled || disabled),
            hapticFeedbackEnabled = false,
        )
        NativeButton(
            onClick = { onCreate(rowKey, index) },
            icon = NativeIcons.Add,
            disabled = (insertionDisabled || disabled),
            hapticFeedbackEnabled = false,
        )
        if (showSortButton) {
            NativeButton(
                onClick = { onMove(rowKey, index, index - 1) },
                icon = NativeIcons.ArrowUpward,
                disabled = disabled,
                hapticFeedbackEnabled = false,
            )
            NativeButton(
                onClick = { onMove(rowKey, index, index + 1) },
                icon = NativeIcons.ArrowDownward,
                disabled = isLast || disabled,
                hapticFeedbackEnabled = false,
            )
        }
    }
}
