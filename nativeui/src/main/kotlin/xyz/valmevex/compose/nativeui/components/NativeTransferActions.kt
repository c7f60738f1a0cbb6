package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

// The value of a transfer is the list of option values in the target list. Each action below builds
// the next value and reports it, as the transfer's list callbacks (NativeTransferCheckItem and the
// rest) expect.

/** Which of the two transfer lists an option is shown in. */
public enum class NativeTransferListSide {
    Source,
    Target,
}

private fun emitTransferValue(
    next: List<Any>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
) {
    uncontrolledValue.value = next
    onUpdateValue?.invoke(next)
    onChange?.invoke(next)
    formFieldState?.triggerInput()
    formFieldState?.triggerChange()
}

// Checking a source option moves it to the target; unchecking a target option moves it back.
internal fun checkItem(
    resolvedDisabled: Boolean,
    mergedValue: List<Any>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
    option: NativeTransferOption,
    checked: Boolean,
) {
    if (resolvedDisabled || option.disabled) return
    val next = if (checked) {
        if (option.value in mergedValue) return
        mergedValue + option.value
    } else {
        if (option.value !in mergedValue) return
        mergedValue.filterNot { it == option.value }
    }
    emitTransferValue(next, onUpdateValue, onChange, formFieldState, uncontrolledValue)
}

// A custom list reports its whole checked list, which becomes the new value.
internal fun checkList(
    resolvedDisabled: Boolean,
    mergedValue: List<Any>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
    values: List<Any>,
) {
    if (resolvedDisabled || values == mergedValue) return
    emitTransferValue(values, onUpdateValue, onChange, formFieldState, uncontrolledValue)
}

// Moves every enabled option of the (filtered) source list to the target.
internal fun checkAllSource(
    mergedValue: List<Any>,
    filteredSourceOptions: List<NativeTransferOption>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
) {
    val added = filteredSourceOptions.filter { !it.disabled && it.value !in mergedValue }.map { it.value }
    if (added.isEmpty()) return
    emitTransferValue(mergedValue + added, onUpdateValue, onChange, formFieldState, uncontrolledValue)
}

// Takes every enabled option of the (filtered) source list back out of the target.
internal fun uncheckAllSource(
    mergedValue: List<Any>,
    filteredSourceOptions: List<NativeTransferOption>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
) {
    removeTransferValues(mergedValue, filteredSourceOptions, onUpdateValue, onChange, formFieldState, uncontrolledValue)
}

// Empties the (filtered) target list, leaving disabled options where they are.
internal fun clearTarget(
    mergedValue: List<Any>,
    filteredTargetOptions: List<NativeTransferOption>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
) {
    removeTransferValues(mergedValue, filteredTargetOptions, onUpdateValue, onChange, formFieldState, uncontrolledValue)
}

private fun removeTransferValues(
    mergedValue: List<Any>,
    options: List<NativeTransferOption>,
    onUpdateValue: ((List<Any>) -> Unit)?,
    onChange: ((List<Any>) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<List<Any>>,
) {
    val removed = options.filter { !it.disabled }.map { it.value }.toSet()
    val next = mergedValue.filterNot { it in removed }
    if (next.size == mergedValue.size) return
    emitTransferValue(next, onUpdateValue, onChange, formFieldState, uncontrolledValue)
}
