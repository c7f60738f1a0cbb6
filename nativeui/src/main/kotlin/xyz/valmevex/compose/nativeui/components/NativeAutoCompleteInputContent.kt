/*
 * Connects autocomplete state to an input field in one of two ways.
 * NativeAutoCompletePlaceholderContent renders the library's NativeTextField, and
 * NativeAutoCompleteInputContent passes a NativeAutoCompleteInputScope to an input the caller
 * supplies. Both paths receive the same caller-owned state holders (canBeActivated, focused,
 * pendingKey, pendingScrollSignal), so the handlers of either input update the state the menu
 * reads. Handlers are memoized with remember and keyed on the callbacks and formFieldState. The
 * state holders are never keys, so the caller must pass the same holder objects on every
 * composition.
 */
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
internal fun NativeAutoCompletePlaceholderContent(
    placeholder: String?,
    locale: NativeLocale,
    prefix: (@Composable () -> Unit)?,
    suffix: (@Composable () -> Unit)?,
    displayValue: String,
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState,
    resolvedSize: NativeSize,
    resolvedStatus: NativeStatus,
    resolvedDisabled: Boolean,
    resolvedBordered: Boolean,
    resolvedClearable: Boolean,
    loading: Boolean?,
    onFocus: (() -> Unit)?,
    onBlur: (() -> Unit)?,
    expanded: Boolean,
    pendingTargets: List<NativeAutoCompletePendingTarget>,
    onSelect: ((String) -> Unit)?,
    clearAfterSelect: Boolean,
    append: Boolean,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>,
    focused: MutableState<Boolean>,
    pendingKey: MutableState<String?>,
    pendingScrollSignal: MutableLongState,
) {
    // inputController is both the field's controller and an argument of the key handler, so a blur
    // requested during a keyboard selection applies to this field.
    NativeTextField(
        value = displayValue,
        onValueChange = remember(onValueChange, formFieldState) {
            // The remember keys leave out canBeActivated, so the handler keeps the holder from the
            // composition where it was built. Passing a new holder without changing onValueChange
            // or formFieldState leaves the handler writing to the old one.
            NativeAutoCompleteFieldInput(onValueChange, formFieldState, canBeActivated)
        },
        placeholder = placeholder ?: locale.inputPlaceholder,
        size = resolvedSize,
        status = resolvedStatus,
        disabled = resolvedDisabled,
        bordered = resolvedBordered,
        clearable = resolvedClearable,
        loading = loading,
        onFocus = remember(onFocus, formFieldState) {
            // The handler captures both focused and canBeActivated. Neither is a key, so it
            // rebuilds only when onFocus or formFieldState changes.
            NativeAutoCompleteFieldFocus(onFocus, formFieldState, focused, canBeActivated)
        },
        onBlur = remember(onBlur, formFieldState) {
            // This mirrors the focus handler, and the same rebuild rule applies: only onBlur or
            // formFieldState triggers it.
            NativeAutoCompleteFieldBlur(onBlur, formFieldState, focused, canBeActivated)
        },
        onClear = remember(onValueChange, formFieldState) {
            { nativeAutoCompleteClear(onValueChange, formFieldState, canBeActivated) }
        },
        onKeyDown = remember(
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
            NativeAutoCompleteFieldMenuKey(
                expanded, pendingTargets, pendingKey, pendingScrollSignal, onSelect, clearAfterSelect,
                onValueChange, append, displayValue, formFieldState, blurAfterSelect, inputController,
                canBeActivated,
            )
        },
        controller = inputController,
        slots = NativeFieldSlots(prefix = prefix, suffix = suffix),
    )
}

/**
 * Clearing passes an empty string, resets canBeActivated, and only then fires
 * input followed by change, so both events come after the value is cleared.
 */
private fun nativeAutoCompleteClear(
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState,
    canBeActivated: MutableState<Boolean>,
) {
    onValueChange("")
    // Clearing sets canBeActivated to false, as Escape and a selection do. The shown paths that
    // set it back to true are handleInput and handleFocus.
    canBeActivated.value = false
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}

/**
 * The caller's own input: it gets the value, the input, focus, blur and menu-key handlers, and the
 * resolved size, status and disabled state through [NativeAutoCompleteInputScope].
 */
@Composable
internal fun NativeAutoCompleteInputContent(
    input: @Composable (NativeAutoCompleteInputScope) -> Unit,
    value: String?,
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState,
    onFocus: (() -> Unit)?,
    onBlur: (() -> Unit)?,
    expanded: Boolean,
    pendingTargets: List<NativeAutoCompletePendingTarget>,
    onSelect: ((String) -> Unit)?,
    clearAfterSelect: Boolean,
    append: Boolean,
    displayValue: String,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    resolvedSize: NativeSize,
    resolvedStatus: NativeStatus,
    resolvedDisabled: Boolean,
    canBeActivated: MutableState<Boolean>,
    focused: MutableState<Boolean>,
    pendingKey: MutableState<String?>,
    pendingScrollSignal: MutableLongState,
) {
    // The custom input gets no placeholder, prefix, suffix, clearable or loading setting. It
    // receives the raw nullable value, while displayValue goes only to the key handler, where
    // append uses it.
    input(
        NativeAutoCompleteInputScope(
            value = value,
            handleInput = remember(onValueChange, formFieldState) {
                // The remember keys match the built-in field's input handler, so the same rule
                // holds: canBeActivated stays captured from the composition that built it.
                NativeAutoCompleteAltInput(onValueChange, formFieldState, canBeActivated)
            },
            handleFocus = remember(onFocus, formFieldState) {
                // This rebuilds only when onFocus or formFieldState changes. focused and
                // canBeActivated stay as first captured.
                NativeAutoCompleteAltFocus(onFocus, formFieldState, focused, canBeActivated)
            },
            handleBlur = remember(onBlur, formFieldState) {
                // This follows the same rule as the focus handler, keyed on onBlur and
                // formFieldState. Unlike these three handlers, handleKeyDown below is not
                // remembered and is built anew on every composition.
                NativeAutoCompleteAltBlur(onBlur, formFieldState, focused, canBeActivated)
            },
            handleKeyDown = NativeAutoCompleteAltMenuKey(
                expanded, pendingTargets, pendingKey, pendingScrollSignal, onSelect, clearAfterSelect,
                onValueChange, append, displayValue, formFieldState, blurAfterSelect, inputController,
                canBeActivated,
            ),
            size = resolvedSize,
            status = resolvedStatus,
            disabled = resolvedDisabled,
        ),
    )
}
