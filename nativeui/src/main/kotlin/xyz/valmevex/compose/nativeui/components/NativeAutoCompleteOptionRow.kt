/*
 * Renders the rows of an autocomplete dropdown and holds the handlers that turn typing, focus,
 * blur, option picks and menu keys into updates of caller-owned state and callbacks. The input,
 * focus and blur handlers set the focused and can-be-activated flags, then call the caller's
 * callback, then fire the matching form-field event. Arrow keys move a pending key through the
 * pending targets with wraparound. Enter looks that key up again and runs the same select path as
 * a click, while Escape only clears the activation flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Wraps the shared select-option row, which gets the disabled and pending flags, so highlight and
 * click handling happen there. Both the row's click and a custom option renderer's callback lead
 * to the same onSelect.
 */
@Composable
internal fun NativeAutoCompleteOptionRow(
  option: NativeAutoCompleteOption,
  pending: Boolean,
  itemHeight: Dp,
  itemFontSize: TextUnit,
  renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
  renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
  onPending: () -> Unit,
  onSelect: () -> Unit,
) {
  val palette = NativeThemeDefaults.palette
  val tokens = NativeThemeDefaults.semantic.select
  // The disabled token colour is used only for disabled options; it affects just the plain-label
  // fallback, because custom renderers get the disabled flag instead.
  val textColor: Color = if (option.disabled) tokens.optionDisabledText else palette.text

  NativeInternalSelectOptionRow(
    disabled = option.disabled,
    pending = pending,
    itemHeight = itemHeight,
    onPending = onPending,
    onClick = onSelect,
  ) {
    NativeAutoCompleteOptionContent(renderOption, renderLabel, option, textColor, itemFontSize, onSelect)
  }
}

// Content of an option row: a custom option renderer, a custom label renderer, or the plain label.
@Composable
private fun RowScope.NativeAutoCompleteOptionContent(
  renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
  renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
  option: NativeAutoCompleteOption,
  textColor: Color,
  itemFontSize: TextUnit,
  onSelect: () -> Unit,
) {
  // renderOption wins over renderLabel. Only renderOption receives onSelect, so it can trigger
  // selection from inside its own content.
  if (renderOption != null) {
    renderOption(option, option.disabled, onSelect)
  } else if (renderLabel != null) {
    renderLabel(option, option.disabled)
  } else {
    BasicText(
      text = option.label,
      style = TextStyle(color = textColor, fontSize = itemFontSize),
    )
  }
}

/**
 * Unlike Kotlin's %, the result always lies in 0 until divisor. For example, floorMod(-1, 3) gives
 * -1 % 3 = -1, then -1 + 3 = 2. A zero or negative divisor returns 0 instead of dividing.
 */
private fun floorMod(value: Int, divisor: Int): Int {
  if (divisor <= 0) {
    return 0
  }

  val remainder = value % divisor

  return if (remainder < 0) {
    remainder + divisor
  } else {
    remainder
  }
}

internal fun defaultPendingKey(pendingTargets: List<NativeAutoCompletePendingTarget>): String? {
  // An empty target list gives null, meaning nothing is pending.
  return pendingTargets.firstOrNull()?.key
}

private fun disposeController(
  controller: NativeAutoCompleteController?,
  scope: DisposableEffectScope,
): DisposableEffectResult {
  // On dispose, the focus and blur actions are cleared so the controller keeps no actions set by
  // this effect. With a null controller, nothing happens.
  return scope.onDispose {
    controller?.focusAction = null
    controller?.blurAction = null
  }
}

internal fun handleInput(
  onValueChange: (String) -> Unit,
  formFieldState: NativeFormFieldState,
  canBeActivatedState: MutableState<Boolean>,
  next: String,
) {
  // Typing re-enables activation, for example after Escape or a selection turned it off.
  canBeActivatedState.value = true
  onValueChange(next)
  formFieldState.triggerInput()
}

internal fun handleFocus(
  onFocus: (() -> Unit)?,
  formFieldState: NativeFormFieldState,
  focusedState: MutableState<Boolean>,
  canBeActivatedState: MutableState<Boolean>,
) {
  focusedState.value = true
  canBeActivatedState.value = true
  onFocus?.invoke()
  formFieldState.triggerFocus()
}

internal fun handleBlur(
  onBlur: (() -> Unit)?,
  formFieldState: NativeFormFieldState,
  focusedState: MutableState<Boolean>,
  canBeActivatedState: MutableState<Boolean>,
) {
  focusedState.value = false
  canBeActivatedState.value = false
  onBlur?.invoke()
  formFieldState.triggerBlur()
}

internal fun select(
  option: NativeAutoCompleteOption,
  onSelect: ((String) -> Unit)?,
  clearAfterSelect: Boolean,
  onValueChange: (String) -> Unit,
  append: Boolean,
  displayValue: String,
  formFieldState: NativeFormFieldState,
  blurAfterSelect: Boolean,
  inputController: NativeInputController,
  canBeActivatedState: MutableState<Boolean>,
) {
  // A disabled option triggers no callback, no value change and no form events.
  if (option.disabled) {
    return
  }

  // The caller receives option.value, while the text field below is set from option.label.
  onSelect?.invoke(option.value)
  // Clearing takes precedence over appending. With append, the label is added to the shown text,
  // so "red, " plus label "blue" gives "red, blue".
  if (clearAfterSelect) {
    onValueChange("")
  } else if (append) {
    onValueChange(displayValue + option.label)
  } else {
    onValueChange(option.label)
  }
  formFieldState.triggerInput()
  formFieldState.triggerChange()
  // Activation is turned off after every successful selection.
  canBeActivatedState.value = false
  if (blurAfterSelect) {
    inputController.blur()
  }
}

private fun movePending(
  expanded: Boolean,
  pendingOptions: List<NativeAutoCompletePendingTarget>,
  pendingKeyState: MutableState<String?>,
  pendingScrollSignalState: MutableLongState,
  direction: Int,
): Boolean {
  if (!expanded || pendingOptions.isEmpty()) {
    return false
  }

  // This is -1 when no key is pending or when the pending key is no longer in the list.
  val currentIndex = pendingOptions.indexOfFirst { it.key == pendingKeyState.value }
  val nextIndex =
    if (currentIndex == -1) {
      // With nothing pending, Down starts at the first target and Up at the last.
      if (direction >= 0) 0 else pendingOptions.lastIndex
    } else {
      // This wraps at both ends. With 3 targets, Down from index 2 gives floorMod(3, 3) = 0, and
      // Up from index 0 gives floorMod(-1, 3) = 2.
      floorMod(currentIndex + direction, pendingOptions.size)
    }
  pendingKeyState.value = pendingOptions[nextIndex].key
  // The counter changes on every move, even when the key stays the same, as in a one-target list.
  pendingScrollSignalState.longValue = pendingScrollSignalState.longValue + 1L
  return true
}

private fun selectPending(
  pendingOptions: List<NativeAutoCompletePendingTarget>,
  pendingKeyState: MutableState<String?>,
  onSelect: ((String) -> Unit)?,
  clearAfterSelect: Boolean,
  onValueChange: (String) -> Unit,
  append: Boolean,
  displayValue: String,
  formFieldState: NativeFormFieldState,
  blurAfterSelect: Boolean,
  inputController: NativeInputController,
  canBeActivatedState: MutableState<Boolean>,
): Boolean {
  // If the pending key matches no target, false is returned and nothing is selected.
  val option = pendingOptions.firstOrNull { it.key == pendingKeyState.value }?.option ?: return false

  select(
    option = option,
    onSelect = onSelect,
    clearAfterSelect = clearAfterSelect,
    onValueChange = onValueChange,
    append = append,
    displayValue = displayValue,
    formFieldState = formFieldState,
    blurAfterSelect = blurAfterSelect,
    inputController = inputController,
    canBeActivatedState = canBeActivatedState,
  )
  return true
}

internal fun handleMenuKey(
  expanded: Boolean,
  pendingOptions: List<NativeAutoCompletePendingTarget>,
  pendingKeyState: MutableState<String?>,
  pendingScrollSignalState: MutableLongState,
  onSelect: ((String) -> Unit)?,
  clearAfterSelect: Boolean,
  onValueChange: (String) -> Unit,
  append: Boolean,
  displayValue: String,
  formFieldState: NativeFormFieldState,
  blurAfterSelect: Boolean,
  inputController: NativeInputController,
  canBeActivatedState: MutableState<Boolean>,
  key: Key,
): Boolean {
  // Returning true means the key was handled. Only the arrows, Enter and Escape can return true,
  // and only while the menu is expanded.
  return when (key) {
    Key.DirectionDown -> movePending(expanded, pendingOptions, pendingKeyState, pendingScrollSignalState, direction = 1)
    Key.DirectionUp -> movePending(expanded, pendingOptions, pendingKeyState, pendingScrollSignalState, direction = -1)
    Key.Enter, Key.NumPadEnter -> {
      if (!expanded) {
        false
      } else {
        selectPending(
          pendingOptions = pendingOptions,
          pendingKeyState = pendingKeyState,
          onSelect = onSelect,
          clearAfterSelect = clearAfterSelect,
          onValueChange = onValueChange,
          append = append,
          displayValue = displayValue,
          formFieldState = formFieldState,
          blurAfterSelect = blurAfterSelect,
          inputController = inputController,
          canBeActivatedState = canBeActivatedState,
        )
      }
    }
    Key.Escape -> {
      if (!expanded) {
        false
      } else {
        // Escape leaves the pending key untouched and only drops activation.
        canBeActivatedState.value = false
        true
      }
    }
    else -> false
  }
}

private fun onWidthChanged(widthPxState: MutableState<Int>, size: IntSize) {
  // Only the width in pixels is kept; the height is ignored.
  widthPxState.value = size.width
}
