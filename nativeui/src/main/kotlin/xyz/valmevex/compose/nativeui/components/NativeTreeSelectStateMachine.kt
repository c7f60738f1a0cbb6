/*
 * Drives a tree select's internal Compose state and callbacks: focus tracking, opening and closing
 * the dropdown, emitting single or multiple value changes, clearing, removing a selected path, and
 * expanded keys. Show and expanded keys follow a controlled pattern: the local state is written
 * only when the caller's value is null, and the change is always reported through the callback.
 * Every value emit writes the uncontrolled holder, notifies listeners, then requests form
 * validation with "change" followed by "input". Focus requests are counters that are incremented
 * so observers react to each new value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/** Select 私有状态与跨属性状态机。 */
internal fun readQuery(query: MutableState<String>) = query.value
private fun readRequestInputFocusSignal(requestInputFocusSignal: MutableIntState) = requestInputFocusSignal.intValue
private fun readRequestTreeFocusSignal(requestTreeFocusSignal: MutableIntState) = requestTreeFocusSignal.intValue
private fun readUncontrolledValue(uncontrolledValue: MutableState<Any?>) = uncontrolledValue.value
private fun readUncontrolledValues(uncontrolledValues: MutableState<List<Any?>>) = uncontrolledValues.value
private fun readTriggerFocused(triggerFocused: MutableState<Boolean>) = triggerFocused.value
private fun writeTriggerFocused(triggerFocused: MutableState<Boolean>, value: Boolean) {
    triggerFocused.value = value
}

private fun writeUncontrolledValue(uncontrolledValue: MutableState<Any?>, value: Any?) {
    uncontrolledValue.value = value
}

private fun writeUncontrolledValues(uncontrolledValues: MutableState<List<Any?>>, value: List<Any?>) {
    uncontrolledValues.value = value
}

private fun requestFormValidation(
    formFieldState: NativeFormFieldState,
    trigger: String,
) {
    formFieldState.formItemState?.requestValidation?.invoke(trigger)
}

internal fun updateFocused(
    onFocus: (() -> Unit)?,
    onBlur: (() -> Unit)?,
    triggerFocused: MutableState<Boolean>,
    formFieldState: NativeFormFieldState,
    next: Boolean,
) {
    // Returns early when the focus state has not changed, so repeated focus or blur events do not
    // fire callbacks or validation again.
    if (readTriggerFocused(triggerFocused) == next) return
    writeTriggerFocused(triggerFocused, next)
    if (next) {
        onFocus?.invoke()
        requestFormValidation(formFieldState, "focus")
    } else {
        onBlur?.invoke()
        requestFormValidation(formFieldState, "blur")
    }
}

internal fun setExpanded(
    expanded: Boolean,
    filterable: Boolean,
    focusManager: FocusManager,
    resolvedDisabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    query: MutableState<String>,
    requestTriggerFocusSignal: MutableIntState,
    innerShow: MutableState<Boolean>,
    requestInputFocusSignal: MutableIntState,
    requestTreeFocusSignal: MutableIntState,
    next: Boolean,
    returnFocus: Boolean = false,
) {
    // Compares against the caller-supplied expanded flag, so a redundant request neither clears
    // the query nor bumps any focus signal.
    if (next == expanded) return
    if (next) {
        // Opening always resets the query, whether or not the select is filterable.
        query.value = ""
    } else {
        if (filterable) query.value = ""
        // With force = true, focus is cleared even from a node that is holding on to it, so the
        // popup content loses focus as it closes.
        focusManager.clearFocus(force = true)
        // Focus goes back to the trigger only when the caller asks for it and the select is
        // enabled and not filterable.
        if (returnFocus && !resolvedDisabled && !filterable) {
            // A counter, not a flag: going from 3 to 4 is a new value, so an observer keyed on it
            // reacts even to back-to-back requests.
            requestTriggerFocusSignal.intValue += 1
        }
    }
    if (show == null) innerShow.value = next
    onShowChange?.invoke(next)
    // After the show change is published, opening sends focus to the search input when filterable
    // and to the tree otherwise.
    if (next) {
        if (filterable) requestInputFocusSignal.intValue += 1
        else requestTreeFocusSignal.intValue += 1
    }
}

internal fun emitSingle(
    onValueChange: (Any?) -> Unit,
    onUpdateValue: ((Any?, NativeTreeOption?, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValue: MutableState<Any?>,
    formFieldState: NativeFormFieldState,
    nextValue: Any?,
    option: NativeTreeOption?,
    actionType: NativeTreeSelectUpdateAction,
) {
    // The uncontrolled copy is written even when the caller controls the value, and it is written
    // before any callback runs.
    writeUncontrolledValue(uncontrolledValue, nextValue)
    onValueChange(nextValue)
    onUpdateValue?.invoke(nextValue, option, NativeTreeSelectUpdateMeta(option = option, action = actionType))
    requestFormValidation(formFieldState, "change")
    requestFormValidation(formFieldState, "input")
}

internal fun emitMultiple(
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValues: MutableState<List<Any?>>,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    nextValues: List<Any?>,
    option: NativeTreeOption?,
    actionType: NativeTreeSelectUpdateAction,
) {
    // As in the single case, the local list is updated before the listeners and before validation.
    writeUncontrolledValues(uncontrolledValues, nextValues)
    onValuesChange?.invoke(nextValues)
    // Values with no matching option are left out of the option list.
    onUpdateValues?.invoke(nextValues, nextValues.mapNotNull { optionByKey[it] }, NativeTreeSelectUpdateMeta(option = option, action = actionType))
    requestFormValidation(formFieldState, "change")
    requestFormValidation(formFieldState, "input")
}

internal fun clearSelection(
    multiple: Boolean,
    query: MutableState<String>,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValues: MutableState<List<Any?>>,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    onValueChange: (Any?) -> Unit,
    onUpdateValue: ((Any?, NativeTreeOption?, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValue: MutableState<Any?>,
) {
    // The query is reset in both modes; single mode clears to null with no option, and multiple
    // mode clears to an empty list.
    query.value = ""
    if (multiple) {
        emitMultiple(onValuesChange, onUpdateValues, uncontrolledValues, optionByKey, formFieldState, emptyList(), null, NativeTreeSelectUpdateAction.Clear)
    } else {
        emitSingle(onValueChange, onUpdateValue, uncontrolledValue, formFieldState, null, null, NativeTreeSelectUpdateAction.Clear)
    }
}

internal fun removePath(
    multiple: Boolean,
    checkable: Boolean,
    mergedCascade: Boolean,
    expandedCheckedLeafKeys: Set<Any?>,
    allowCheckingNotLoaded: Boolean,
    options: List<NativeTreeOption>,
    checkStrategy: NativeTreeCheckStrategy,
    mergedValues: List<Any?>,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onUpdateValues: ((List<Any?>, List<NativeTreeOption>, NativeTreeSelectUpdateMeta) -> Unit)?,
    uncontrolledValues: MutableState<List<Any?>>,
    optionByKey: Map<Any?, NativeTreeOption>,
    formFieldState: NativeFormFieldState,
    path: NativeTreeSelectPath,
) {
    // Removing a path only applies in multiple mode; single mode returns without emitting
    // anything.
    if (!multiple) return
    val next = if (checkable && mergedCascade) {
        val nextLeaves = expandedCheckedLeafKeys.toMutableSet()
        val removalLeaves = nativeTreeSelectSelectableLeafPaths(path, allowCheckingNotLoaded).map { it.key }.toSet()
        // Example: for a parent whose selectable leaves are a and b, the checked set {a, b, c}
        // becomes {c}. A path with no selectable leaves removes only its own key.
        if (removalLeaves.isEmpty()) nextLeaves.remove(path.key) else nextLeaves.removeAll(removalLeaves)
        // Null keys are dropped, and the remaining leaves are compressed back into values
        // according to the check strategy.
        nativeTreeSelectCompressKeys(options, nextLeaves.filterNotNull().toSet(), checkStrategy, allowCheckingNotLoaded)
    } else {
        // Without cascading, every value equal to the path key is removed, duplicates included.
        mergedValues.filterNot { it == path.key }
    }
    // The removed path's last option is reported as the meta option, with the Delete action.
    emitMultiple(onValuesChange, onUpdateValues, uncontrolledValues, optionByKey, formFieldState, next, path.last, NativeTreeSelectUpdateAction.Delete)
}

private fun handleExpandedKeysChange(
    expandedKeys: List<Any?>?,
    onUpdateExpandedKeys: ((List<Any?>, List<NativeTreeOption?>, NativeTreeExpandMeta) -> Unit)?,
    innerExpandedKeys: MutableState<List<Any?>>,
    keys: List<Any?>,
    optionList: List<NativeTreeOption?>,
    meta: NativeTreeExpandMeta,
) {
    // Expanded keys follow the same rule: local state is written only when the caller does not
    // control them.
    if (expandedKeys == null) innerExpandedKeys.value = keys
    onUpdateExpandedKeys?.invoke(keys, optionList, meta)
}
