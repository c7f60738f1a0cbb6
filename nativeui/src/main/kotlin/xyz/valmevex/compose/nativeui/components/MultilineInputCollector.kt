/*
 * Collects each text emitted from a multiline TextFieldState and filters it by input type, length
 * limit and allowInput, writing the result back when it differs. lastAcceptedMultilineText holds
 * the last good value and is the fallback when a value is rejected. syncingMultilineState marks
 * the write-back so that the emission it causes is skipped. Only a real change reaches
 * onValueChange and triggerInput.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange

import kotlinx.coroutines.flow.FlowCollector

private class MultilineInputCollector(
    private val resolvedType: NativeInputType,
    private val effectiveMaxLength: Int?,
    private val countGraphemes: ((String) -> Int)?,
    private val allowInput: ((String) -> Boolean)?,
    private val multilineState: TextFieldState,
    private val onValueChange: (String) -> Unit,
    private val formFieldState: NativeFormFieldState,
    private val syncingMultilineState: MutableState<Boolean>,
    private val lastAcceptedMultilineText: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Skip the change produced by our own programmatic edit of the state.
        if (syncingMultilineState.value) {
            syncingMultilineState.value = false
            return
        }

        val transformed = when (resolvedType) {
            // For Number, a value such as "12." or "-" passes, while "1a" reverts to the last
            // accepted text.
            NativeInputType.Number -> if (value != "" && value != "-" &&
                !Regex("^-?\\d*(\\.\\d*)?$").matches(value)
            ) {
                lastAcceptedMultilineText.value
            } else {
                value
            }

            NativeInputType.Trim -> value.trimStart()
            else -> value
        }
        val candidate = applyNativeInputLimit(transformed, effectiveMaxLength, countGraphemes)
        // allowInput sees the text before the limit is applied; a null candidate or a false answer
        // restores the last accepted text.
        val appliedValue = if (allowInput?.invoke(transformed) != false && candidate != null) {
            candidate
        } else {
            lastAcceptedMultilineText.value
        }
        if (appliedValue != value) {
            syncingMultilineState.value = true
            multilineState.edit {
                replace(0, length, appliedValue)
                selection = TextRange(appliedValue.length)
            }
        }
        if (appliedValue != lastAcceptedMultilineText.value) {
            lastAcceptedMultilineText.value = appliedValue
            onValueChange(appliedValue)
            formFieldState.triggerInput()
        }
    }
}
