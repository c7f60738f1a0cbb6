/*
 * Renders one row of an editable list as a full-width Row: the item's editor on the left, then its
 * action controls. Every edit goes out through onUpdateItem with the row's index, so the row holds
 * no copy of the item; the caller owns the list and recomposes the row with the new value. The
 * caller must supply two families of callbacks: index-based ones for a custom action slot, and
 * row-keyed ones for the default action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize

// Lays out one row of a dynamic input list. The custom content slot wins over the preset,
// and the custom action slot wins over the default row buttons.
@Composable
internal fun NativeDynamicInputItem(
    item: Any?,
    index: Int,
    rowKey: String,
    itemModifier: Modifier,
    preset: NativeDynamicInputPreset,
    placeholder: String,
    keyPlaceholder: String,
    valuePlaceholder: String,
    disabled: Boolean,
    buttonSize: NativeSize?,
    showSortButton: Boolean,
    removeDisabled: Boolean,
    insertionDisabled: Boolean,
    isLast: Boolean,
    content: (@Composable RowScope.(NativeDynamicInputDefaultSlotScope) -> Unit)?,
    action: (@Composable NativeDynamicInputActionSlotScope.() -> Unit)?,
    onUpdateItem: (Int, Any?) -> Unit,
    onCreate: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onMove: (NativeDynamicInputMove, Int) -> Unit,
    onCreateByRow: (String, Int) -> Unit,
    onRemoveByRow: (String, Int) -> Unit,
    onMoveByRow: (NativeDynamicInputMove, String, Int) -> Unit,
) {
    Row(
        modifier = itemModifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (content != null) {
            // Keying remember on onUpdateItem and index keeps the lambda's identity stable across
            // recompositions. It still rebuilds when the row's index changes, so edits are never
            // sent to the row's old position.
            val onValueChange = remember(onUpdateItem, index) {
                { newValue: Any? -> onUpdateItem(index, newValue) }
            }
            content(NativeDynamicInputDefaultSlotScope(item, index, onValueChange))
        } else {
            when (preset) {
                NativeDynamicInputPreset.Input -> {
                    // Any item that is not a String, such as null, shows as an empty field. The
                    // first keystroke then replaces that item with a String.
                    NativeDynamicInputInputPreset(
                        value = item as? String ?: "",
                        placeholder = placeholder,
                        disabled = disabled,
                        onValueChange = remember(onUpdateItem, index) {
                            { newValue: String -> onUpdateItem(index, newValue) }
                        },
                    )
                }

                NativeDynamicInputPreset.Pair -> {
                    // The item is converted with nativeDynamicInputPairFrom, and an edit stores a
                    // NativeDynamicInputPair back at this index.
                    NativeDynamicInputPairPreset(
                        value = nativeDynamicInputPairFrom(item),
                        keyPlaceholder = keyPlaceholder,
                        valuePlaceholder = valuePlaceholder,
                        disabled = disabled,
                        onValueChange = remember(onUpdateItem, index) {
                            { newValue: NativeDynamicInputPair -> onUpdateItem(index, newValue) }
                        },
                    )
                }
            }
        }
        if (action != null) {
            // Only the raw item, the index and the index-based callbacks reach the custom slot.
            // The disabled, removeDisabled and insertionDisabled flags are not passed to it.
            NativeDynamicInputActionSlotScope(
                value = item,
                index = index,
                create = onCreate,
                remove = onRemove,
                move = onMove,
            ).action()
        } else {
            // The default buttons address the row by rowKey as well as index. They receive the
            // disabled flags and isLast to decide which buttons are enabled.
            NativeDynamicInputDefaultAction(
                index = index,
                rowKey = rowKey,
                buttonSize = buttonSize,
                showSortButton = showSortButton,
                disabled = disabled,
                removeDisabled = removeDisabled,
                insertionDisabled = insertionDisabled,
                isLast = isLast,
                onCreate = onCreateByRow,
                onRemove = onRemoveByRow,
                onMove = onMoveByRow,
            )
        }
    }
}
