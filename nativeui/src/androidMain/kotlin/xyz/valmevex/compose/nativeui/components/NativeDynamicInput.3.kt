/*
 * Renders one row of a dynamic input list from its item and index, holding no state of its own.
 * The left side is the caller's content slot when given, otherwise the editor picked by preset.
 * The right side is the caller's action slot when given, otherwise the default buttons. Edits go
 * back through onUpdateItem with this row's index. A custom action slot receives the index-based
 * create, remove and move callbacks, while the default buttons receive the rowKey-based ones.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize

// Draws one row of a dynamic input list: the custom slot or the input / key-value preset
// for the item, followed by the custom or default action buttons.
@Composable
internal fun NativeDynamicInputItem(
    item: Any,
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
    onUpdateItem: (Int, Any) -> Unit,
    onCreate: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onMove: (NativeDynamicInputMove, Int) -> Unit,
    onCreateByRow: (String, Int) -> Unit,
    onRemoveByRow: (String, Int) -> Unit,
    onMoveByRow: (NativeDynamicInputMove, String, Int) -> Unit,
) {
    // Top vertical alignment keeps the action buttons level with the top of the editor when the
    // editor is taller than they are.
    Row(
        modifier = itemModifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (content != null) {
            // The slot gets only this row's item plus an update lambda already bound to index, so
            // it can replace its own item but not touch other rows.
            content(
                NativeDynamicInputDefaultSlotScope(
                    item = item,
                    index = index,
                    onUpdate = { value -> onUpdateItem(index, value) },
                ),
            )
        } else {
            when (preset) {
                // Items that are not Strings display as an empty field; for example, an item of 42
                // shows blank, and typing sends a String back for that index.
                NativeDynamicInputPreset.Input ->
                    NativeDynamicInputInputPreset(
                        value = item as? String ?: "",
                        onValueChange = { value -> onUpdateItem(index, value) },
                        placeholder = placeholder,
                        disabled = disabled,
                    )

                NativeDynamicInputPreset.Pair -> {
                    // The pair preset's edited value is passed to onUpdateItem as is, with this
                    // row's index.
                    val pair = nativeDynamicInputPairFrom(item)
                    NativeDynamicInputPairPreset(
                        value = pair,
                        onValueChange = { value -> onUpdateItem(index, value) },
                        keyPlaceholder = keyPlaceholder,
                        valuePlaceholder = valuePlaceholder,
                        disabled = disabled,
                    )
                }
            }
        }
        if (action != null) {
            // The action block runs with this scope as its receiver, so it calls the index-based
            // callbacks directly.
            NativeDynamicInputActionSlotScope(
                item = item,
                index = index,
                onCreate = onCreate,
                onRemove = onRemove,
                onMove = onMove,
            ).action()
        } else {
            // The default buttons are keyed by rowKey rather than index, and get the disabled,
            // removeDisabled, insertionDisabled and isLast flags to decide which controls are
            // enabled.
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
