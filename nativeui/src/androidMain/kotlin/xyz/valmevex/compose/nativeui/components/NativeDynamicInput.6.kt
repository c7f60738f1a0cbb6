/*
 * Holds the state and edit logic for a list input whose items can be added, removed, reordered and
 * edited. The list can come from the parent (controlled) or be kept locally (uncontrolled), but
 * every edit reads latestOperationValue. Each edit copies that list and changes the copy and the
 * matching rowKeys entries together. It then hands the copy to doUpdateValue, which stores it and
 * notifies the callbacks and the form field. The by-row variants find a row's current position
 * from its stable key before they delegate to the index-based edits.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

@Composable
fun NativeDynamicInput(
    value: List<Any?>?,
    defaultValue: List<Any?>,
    controlled: Boolean,
    modifier: Modifier,
    preset: NativeDynamicInputPreset,
    min: Int,
    max: Int?,
    keyField: ((Int, NativeDynamicInputPair) -> String)?,
    itemModifier: Modifier,
    itemSpacing: Dp,
    placeholder: String,
    keyPlaceholder: String,
    valuePlaceholder: String,
    disabled: Boolean?,
    buttonSize: NativeSize,
    showSortButton: Boolean,
    createButtonProps: NativeDynamicInputCreateButtonProps?,
    onCreate: ((Int) -> Any?)?,
    onRemove: ((Int) -> Unit)?,
    onUpdateValue: ((List<Any?>) -> Unit)?,
    onInput: ((List<Any?>) -> Unit)?,
    createButtonDefault: (@Composable () -> Unit)?,
    createButtonIcon: (@Composable () -> Unit)?,
    action: (@Composable RowScope.() -> Unit)?,
    content: (@Composable RowScope.(NativeDynamicInputDefaultSlotScope) -> Unit)?,
) {
    // This is normalized once, at first composition: remember has no keys, so later changes to
    // value or defaultValue do not reset it.
    var uncontrolledValue by remember {
        mutableStateOf(normalizeDynamicInputValue(value = value, defaultValue = defaultValue, preset = preset, min = min))
    }
    // Every edit reads this state rather than mergedValue, so two edits made before the next
    // recomposition build on each other instead of on a stale list.
    var latestOperationValue by remember {
        mutableStateOf(uncontrolledValue)
    }
    val objectRenderKeys = remember { NativeDynamicInputIdentityKeyStore() }
    val objectRenderKeyCounter = remember { NativeDynamicInputKeyCounter() }
    // One stable key per row, kept in step with the items so rows keep their identity across edits.
    var rowKeys by remember {
        // Initial keys are numbered by position, so three items get row-0, row-1 and row-2, and
        // nextRowKey starts at 3, so keys made later never repeat these.
        mutableStateOf(
            List(latestOperationValue.size) { index ->
                "native-dynamic-input-row-$index"
            },
        )
    }
    var nextRowKey by remember {
        mutableStateOf(rowKeys.size)
    }
    val formFieldState = useNativeFormField()
    // In controlled mode the parent value is normalized again on every composition, and it
    // replaces latestOperationValue whenever they differ, so the parent's list wins over local
    // edits.
    val mergedValue = if (controlled) {
        normalizeDynamicInputValue(value = value, defaultValue = defaultValue, preset = preset, min = min).also { parentValue ->
            if (parentValue != latestOperationValue) {
                latestOperationValue = parentValue
            }
        }
    } else {
        latestOperationValue
    }
    // The normalized max caps createItem and the normalized min floors removeItem.
    val bounds = normalizeDynamicInputBounds(min = min, max = max)
    // An explicit disabled argument overrides the form field; when both are null the input is
    // enabled.
    val resolvedDisabled = disabled ?: (formFieldState.disabled ?: false)
    // Returns the current counter key and then advances the counter, so each call yields a new
    // key.
    val nextStableRowKey: () -> String = {
        val key = "native-dynamic-input-row-$nextRowKey"
        nextRowKey = nextRowKey + 1
        key
    }
    // Both states are written even when nothing changed, but notifications fire only when next
    // differs from mergedValue from this composition, in the order onInput, onUpdateValue, form
    // input, then form change.
    val doUpdateValue: (List<Any?>) -> Unit = { next ->
        latestOperationValue = next
        uncontrolledValue = next
        if (next != mergedValue) {
            val safeOnInput = onInput
            if (safeOnInput != null) {
                safeOnInput.invoke(next)
            }
            val safeOnUpdateValue = onUpdateValue
            if (safeOnUpdateValue != null) {
                safeOnUpdateValue.invoke(next)
            }
            formFieldState.triggerInput()
            formFieldState.triggerChange()
        }
    }
    // An index outside the list, or a disabled input, makes this a no-op.
    val updateItem: (Int, Any?) -> Unit = { index, nextItem ->
        val currentValue = latestOperationValue
        if (index >= 0 && index < currentValue.size) {
            if (!resolvedDisabled) {
                val next = ArrayList(currentValue)
                // This runs before the slot is overwritten, so the previous item is still there to
                // pass as previous.
                nativeDynamicInputInheritObjectKey(
                    keys = objectRenderKeys,
                    counter = objectRenderKeyCounter,
                    previous = next[index],
                    next = nextItem,
                )
                next[index] = nextItem
                doUpdateValue(next)
                Unit
            } else {
                Unit
            }
        } else {
            Unit
        }
    }
    val createItem: (Int) -> Unit = { index ->
        val currentValue = latestOperationValue
        if (!resolvedDisabled) {
            // A null max means no limit; with max 5 and five items, nothing is added.
            if ((bounds.max == null) || (currentValue.size < bounds.max)) {
                // The new item goes after the given index: index 2 in a four-item list inserts at
                // 3, index -1 inserts at 0, and an index past the end is clamped to the size.
                val insertIndex = (index + 1).coerceIn(0, currentValue.size)
                // The new item is the onCreate result if there is one, else null when a custom
                // content slot exists, else a NativeDynamicInputPair for the Pair preset, else an
                // empty string.
                val nextItem = if (onCreate != null) {
                    onCreate(insertIndex)
                } else if (content != null) {
                    null
                } else if (preset == NativeDynamicInputPreset.Pair) {
                    NativeDynamicInputPair()
                } else {
                    ""
                }
                val next = ArrayList(currentValue)
                next.add(index = insertIndex, element = nextItem)
                // The new row key goes in at the same position, clamped in case rowKeys is shorter
                // than the item list.
                val nextKeys = ArrayList(rowKeys)
                nextKeys.add(
                    index = insertIndex.coerceIn(0, nextKeys.size),
                    element = nextStableRowKey(),
                )
                rowKeys = nextKeys
                doUpdateValue(next)
                Unit
            } else {
                Unit
            }
        } else {
            Unit
        }
    }
    val removeItem: (Int) -> Unit = { index ->
        val currentValue = latestOperationValue
        if (!resolvedDisabled) {
            // Removal stops at the normalized min: with min 2 and two items, nothing is removed.
            // onRemove gets the index before the list changes.
            if (currentValue.size > bounds.min) {
                if ((index >= 0) && (index < currentValue.size)) {
                    val safeOnRemove = onRemove
                    if (safeOnRemove != null) {
                        safeOnRemove.invoke(index)
                    }
                    val next = ArrayList(currentValue)
                    next.removeAt(index = index)
                    val nextKeys = ArrayList(rowKeys)
                    // A key is removed only if the index exists in rowKeys, so a shorter key list
                    // cannot throw here.
                    if ((index >= 0) && (index < nextKeys.size)) {
                        nextKeys.removeAt(index = index)
                    }
                    rowKeys = nextKeys
                    doUpdateValue(next)
                    Unit
                } else {
                    Unit
                }
            } else {
                Unit
            }
        } else {
            Unit
        }
    }
    val moveItem: (NativeDynamicInputMove, Int) -> Unit = { type, index ->
        val currentValue = latestOperationValue
        if (!resolvedDisabled) {
            // A null target leaves the list unchanged. Otherwise the two positions are swapped, so
            // moving index 1 toward target 2 exchanges those two items.
            val target = nativeDynamicInputMoveTarget(type = type, index = index, size = currentValue.size)
            if (target != null) {
                val next = ArrayList(currentValue)
                val current = next[index]
                next[index] = next[target]
                next[target] = current
                val nextKeys = ArrayList(rowKeys)
                // The key swap is range-checked against rowKeys, while the item swap relies on
                // nativeDynamicInputMoveTarget returning an index that is inside the list.
                if ((index >= 0) && (index < nextKeys.size) && (target >= 0) && (target < nextKeys.size)) {
                    val currentKey = nextKeys[index]
                    nextKeys[index] = nextKeys[target]
                    nextKeys[target] = currentKey
                }
                rowKeys = nextKeys
                doUpdateValue(next)
                Unit
            } else {
                Unit
            }
        } else {
            Unit
        }
    }
    // Prefers the row's current position by key and falls back to the given index.
    val resolveRowIndex: (String, Int) -> Int = { rowKey, fallbackIndex ->
        val nextIndex = rowKeys.indexOf(rowKey)
        if (nextIndex >= 0) {
            nextIndex
        } else {
            fallbackIndex
        }
    }
    // These let a row's callbacks target its stable key, so they act on the row's current position
    // after other rows have moved, and use the fallback index when the key is no longer present.
    val createItemByRow: (String, Int) -> Unit = { rowKey, fallbackIndex ->
        createItem(resolveRowIndex(rowKey, fallbackIndex))
    }
    val removeItemByRow: (String, Int) -> Unit = { rowKey, fallbackIndex ->
        removeItem(resolveRowIndex(rowKey, fallbackIndex))
    }
    val moveItemByRow: (NativeDynamicInputMove, String, Int) -> Unit = { type, rowKey, fallbackIndex ->
        moveItem(type, resolveRowIndex(rowKey, fallbackIndex))
    }
}
