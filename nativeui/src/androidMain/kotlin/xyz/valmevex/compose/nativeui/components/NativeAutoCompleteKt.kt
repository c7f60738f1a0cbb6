/*
 * Provides the helpers behind an autocomplete field: a composable row that draws one option, small
 * functions that write shared `MutableState`s or forward a selection, and a composable that
 * memoizes input handlers and builds the scope for a caller-supplied input slot. The option row
 * leaves hover, click and height handling to `NativeInternalSelectOptionRow` and only decides what
 * is drawn inside it. `selectOption` forwards its arguments to `nativeAutoCompleteSelect`
 * unchanged. `clearValue` reports a null value, turns `canBeActivated` off and then fires the form
 * field's input and change triggers.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
private fun NativeAutoCompleteOptionRow(
    option: NativeAutoCompleteOption,
    pending: Boolean,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    onPending: () -> Unit,
    onSelect: () -> Unit
) {
    val palette = NativeThemeDefaults.palette
    val tokens = NativeThemeDefaults.semantic.select
    // The disabled colour comes from the select tokens and the normal one from the palette, and
    // only the plain-text fallback uses it.
    val textColor = if (option.disabled) tokens.optionDisabledText else palette.text

    // Hovering the row calls `onPending` and clicking it calls `onSelect`, so the row itself holds
    // no selection state.
    NativeInternalSelectOptionRow(
        option.disabled,
        pending,
        itemHeight,
        activeAlpha = 1f,
        onHover = onPending,
        onClick = onSelect
    ) {
        // A custom option renderer wins over a custom label, which wins over plain text.
        if (renderOption != null) {
            // The custom renderer gets `onSelect` as well, so its own controls can select the
            // option.
            renderOption(option, option.disabled, onSelect)
        } else if (renderLabel != null) {
            renderLabel(option, option.disabled)
        } else {
            NativeText(
                text = option.label,
                color = textColor,
                fontSize = itemFontSize
            )
        }
    }
}

// Modulo that always lands in [0, divisor); a non-positive divisor yields 0.
private fun Int.floorMod(divisor: Int): Int {
    // Examples: `(-1).floorMod(5)` gives `-1 % 5 = -1`, then `-1 + 5 = 4`; `7.floorMod(5)` gives
    // 2.
    if (divisor <= 0) {
        return 0
    }
    val result = this % divisor
    return if (result < 0) result + divisor else result
}

private fun DisposableEffectScope.disposeControllerActions(
    controller: NativeAutoCompleteController,
    controllerActions: NativeAutoCompleteControllerActions
): DisposableEffectResult {
    // `detach` runs when the effect leaves composition or its keys change, so the controller stops
    // holding this instance's actions.
    return onDispose {
        controller.detach(controllerActions)
    }
}

private fun updateWidth(widthPx: MutableState<Int>, size: IntSize) {
    // Only the measured width in pixels is stored, and the height is ignored.
    widthPx.value = size.width
}

private fun clearValue(
    onValueChange: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    canBeActivated: MutableState<Boolean>
) {
    // The null value is reported before `canBeActivated` goes false and before the input and
    // change triggers fire, in that order.
    onValueChange(null)
    canBeActivated.value = false
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}

private fun setPendingKey(pendingKey: MutableState<String>, key: String) {
    pendingKey.value = key
}

private fun selectOption(
    onSelect: (NativeAutoCompleteOption) -> Unit,
    onValueChange: (String?) -> Unit,
    displayValue: String,
    append: Boolean,
    clearAfterSelect: Boolean,
    formFieldState: NativeFormFieldState,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>,
    option: NativeAutoCompleteOption
) {
    // Selection behaviour lives entirely in `nativeAutoCompleteSelect`, which receives the
    // arguments in the same order.
    nativeAutoCompleteSelect(
        onSelect,
        onValueChange,
        displayValue,
        append,
        clearAfterSelect,
        formFieldState,
        blurAfterSelect,
        inputController,
        canBeActivated,
        option
    )
}

@Composable
private fun NativeAutoCompleteInputContent(
    input: @Composable NativeAutoCompleteInputScope.() -> Unit,
    value: String,
    onValueChange: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    onFocus: (() -> Unit)?,
    onBlur: (() -> Unit)?,
    expanded: Boolean,
    pendingTargets: List<NativeAutoCompleteOption>,
    pendingTargetPositionsByKey: Map<String, Int>,
    pendingTargetsByKey: Map<String, NativeAutoCompleteOption>,
    onSelect: (NativeAutoCompleteOption) -> Unit,
    displayValue: String,
    append: Boolean,
    clearAfterSelect: Boolean,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    size: NativeSize,
    status: NativeStatus,
    disabled: Boolean,
    handleValueChange: (String?) -> Unit,
    handleFocus: () -> Unit,
    handleBlur: () -> Unit,
    handleKeyEvent: (Key) -> Boolean
) {
    // Each handler is kept until one of the inputs it depends on changes.
    val onInputValueChange = remember(onValueChange, formFieldState) { handleValueChange }
    // `remember` keeps the first lambda seen for these keys, and later `handleFocus` instances are
    // dropped until `onFocus` or `formFieldState` changes.
    val onInputFocus = remember(onFocus, formFieldState) { handleFocus }
    val onInputBlur = remember(onBlur, formFieldState) { handleBlur }
    // Any change to the pending targets, their lookup maps or the selection settings replaces the
    // stored key handler with the current `handleKeyEvent`.
    val onInputKeyEvent = remember(
        expanded,
        pendingTargets,
        pendingTargetPositionsByKey,
        pendingTargetsByKey,
        onSelect,
        onValueChange,
        displayValue,
        append,
        clearAfterSelect,
        formFieldState,
        blurAfterSelect,
        inputController
    ) { handleKeyEvent }

    // The scope is rebuilt on every recomposition, and `input` runs as an extension on it, so the
    // slot sees the current value and the memoized handlers.
    NativeAutoCompleteInputScope(
        value,
        onInputValueChange,
        onInputFocus,
        onInputBlur,
        onInputKeyEvent,
        size,
        status,
        disabled,
        inputController
    ).input()
}
