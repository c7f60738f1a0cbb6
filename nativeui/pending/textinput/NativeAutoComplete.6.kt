package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * Renders the auto-complete input. The value-change, clear, focus, blur and submit handlers all
 * receive canBeActivated, so any of them can change it.
 */
@Composable
private fun nativeAutoCompleteContent(
    placeholder: String?,
    locale: NativeLocale,
    prefix: (@Composable () -> Unit)?,
    suffix: (@Composable () -> Unit)?,
    displayValue: String?,
    onValueChange: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    resolvedSize: NativeSize,
    resolvedStatus: NativeStatus,
    resolvedDisabled: Boolean,
    resolvedBordered: Boolean,
    resolvedClearable: Boolean,
    loading: Boolean?,
    onFocus: () -> Unit,
    onBlur: () -> Unit,
    expanded: Boolean,
    pendingTargets: List<Any?>,
    onSelect: ((Any?) -> Unit)?,
    clearAfterSelect: Boolean,
    append: Boolean,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>,
    focused: MutableState<Boolean>,
    pendingKey: MutableState<Any?>,
    pendingScrollSignal: MutableLongState,
) {
    NativeTextField(
        value = displayValue,
        onValueChange = remember(onValueChange, formFieldState) {
            NativeAutoCompleteValueChangeHandler(onValueChange, formFieldState, canBeActivated)
        },
        placeholder = placeholder ?: locale.inputPlaceholder,
        size = resolvedSize,
        status = resolvedStatus,
        disabled = resolvedDisabled,
        bordered = resolvedBordered,
        clearable = resolvedClearable,
        loading = loading,
        onFocus = remember(onFocus, formFieldState) {
            NativeAutoCompleteFocusHandler(onFocus, formFieldState, focused, canBeActivated)
        },
        onBlur = remember(onBlur, formFieldState) {
            NativeAutoCompleteBlurHandler(onBlur, formFieldState, focused, canBeActivated)
        },
        onClear = remember(onValueChange, formFieldState) {
            { nativeAutoCompleteClear(onValueChange, formFieldState, canBeActivated) }
        },
        onSubmit = remember(
            expanded,
            pendingTargets,
            onSelect,
            clearAfterSelect,
            onValueChange,
            append,
            displayValue,
            formFieldState,
            blurAfterSelect,
            inputController,
        ) {
            // Rebuilt whenever any listed key changes, including displayValue and expanded, so a
            // submit uses the current text and expansion. pendingKey and pendingScrollSignal are
            // not keys; they are handed over as state holders.
            NativeAutoCompleteSelectHandler(
                activatedKey = expanded,
                pendingTargets = pendingTargets,
                pendingKey = pendingKey,
                pendingScrollSignal = pendingScrollSignal,
                onSelect = onSelect,
                clearAfterSelect = clearAfterSelect,
                onValueChange = onValueChange,
                append = append,
                displayValue = displayValue,
                formFieldState = formFieldState,
                canBeActivated = canBeActivated,
                blurAfterSelect = blurAfterSelect,
                inputController = inputController,
            )
        },
        inputController = inputController,
        slots = NativeFieldSlots(prefix = prefix, suffix = suffix),
    )
}

/**
 * Clearing passes null rather than an empty string, resets canBeActivated, and only then fires
 * input followed by change, so both events come after the value is cleared.
 */
private fun nativeAutoCompleteClear(
    onValueChange: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    canBeActivated: MutableState<Boolean>,
) {
    onValueChange(null)
    canBeActivated.value = false
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}
