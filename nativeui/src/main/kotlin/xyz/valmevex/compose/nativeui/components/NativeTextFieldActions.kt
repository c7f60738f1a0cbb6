/*
 * Binds a NativeInputController's imperative actions (clear, focus, blur, select all and
 * scrolling) to the field's state. Multiline fields are edited through TextFieldState, and
 * single-line fields through the TextFieldValue held in fieldValue. The LaunchedEffect reassigns
 * every action as a fresh closure whenever one of its keys changes. The DisposableEffect nulls
 * those actions when the controller changes or leaves the composition. The actions write into
 * state objects passed in by the caller, so the caller sees their edits.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

@Composable
internal fun bindNativeInputActions(
    controller: NativeInputController?,
    resolvedDisabled: Boolean,
    readOnly: Boolean,
    multiline: Boolean,
    multilineState: TextFieldState,
    onClear: (() -> Unit)?,
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState,
    syncingMultilineState: MutableState<Boolean>,
    lastAcceptedMultilineText: MutableState<String>,
    fieldValue: MutableState<TextFieldValue>,
    passivelyActivated: Boolean,
    wrapperFocusRequester: FocusRequester,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
) {
    // Relaunching on any key change rebinds every action, so the closures read the current
    // disabled, readOnly and multiline values.
    LaunchedEffect(
        controller,
        resolvedDisabled,
        readOnly,
        multiline,
        multilineState,
        fieldValue,
        onClear,
        onValueChange,
        passivelyActivated,
        wrapperFocusRequester,
        focusRequester,
    ) {
        // Empties whichever text store is active, then notifies in a fixed order: onClear, then
        // onValueChange with an empty string, then the form's input and change triggers.
        fun clearNativeTextField() {
            // Disabled or read-only fields ignore clear requests, and no callbacks fire.
            if (resolvedDisabled || readOnly) {
                return
            }

            if (multiline) {
                // Set to true before the edit; this function never sets it back to false.
                syncingMultilineState.value = true
                multilineState.edit {
                    replace(0, length, "")
                    selection = TextRange.Zero
                }
                lastAcceptedMultilineText.value = ""
            } else {
                // A fresh TextFieldValue also resets the selection to the default cursor at 0.
                fieldValue.value = TextFieldValue("")
            }
            onClear?.invoke()
            onValueChange("")
            formFieldState.triggerInput()
            formFieldState.triggerChange()
        }

        controller?.clearAction = ::clearNativeTextField
        controller?.focusAction = {
            if (!resolvedDisabled) {
                // In passive activation, focus goes to the wrapper's requester instead of the
                // inner field's.
                if (passivelyActivated) {
                    wrapperFocusRequester.requestFocus()
                } else {
                    focusRequester.requestFocus()
                }
            }
        }
        // Blur is not gated by resolvedDisabled, and force = true clears focus even if the focused
        // node would decline.
        controller?.blurAction = {
            focusManager.clearFocus(force = true)
        }
        controller?.selectAllAction = {
            if (!resolvedDisabled) {
                if (multiline) {
                    // Selecting 0 to length selects everything; for the text "abc" this is
                    // TextRange(0, 3).
                    val textLength = multilineState.text.length
                    multilineState.edit { selection = TextRange(0, textLength) }
                } else {
                    val textLength = fieldValue.value.text.length
                    fieldValue.value = fieldValue.value.copy(selection = TextRange(0, textLength))
                }
            }
        }
        controller?.scrollToEndAction = {
            if (!resolvedDisabled) {
                if (multiline) {
                    val textLength = multilineState.text.length
                    // Scrolling is done by collapsing the caret after the last character and
                    // requesting focus; there is no direct scroll call.
                    multilineState.edit { selection = TextRange(textLength) }
                    focusRequester.requestFocus()
                } else {
                    val textLength = fieldValue.value.text.length
                    fieldValue.value = fieldValue.value.copy(selection = TextRange(textLength))
                    focusRequester.requestFocus()
                }
            }
        }
        // Top and bottom act only on multiline fields and do not check resolvedDisabled.
        controller?.scrollToTopAction = {
            if (multiline) {
                multilineState.edit { selection = TextRange.Zero }
                focusRequester.requestFocus()
            }
        }
        controller?.scrollToBottomAction = {
            if (multiline) {
                val textLength = multilineState.text.length
                multilineState.edit { selection = TextRange(textLength) }
                focusRequester.requestFocus()
            }
        }
    }

    // Detach every action from the controller when it changes or leaves the composition.
    DisposableEffect(controller) {
        onNativeTextFieldDisposeForController(controller)
    }
}
