/*
 * Filters each emitted multiline text through the type rules, the length limit and allowInput,
 * then writes any corrected value back into the TextFieldState. Accepted changes are reported
 * through onValueChange and triggerInput. A rejected value reverts to the last accepted text, and
 * the self-triggered emission that the write-back causes is skipped.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import kotlinx.coroutines.flow.FlowCollector

internal class NativeTextFieldMultilineCollector<T>(
  private val resolvedType: NativeInputType,
  private val effectiveMaxLength: Int?,
  private val countGraphemes: ((String) -> Int)?,
  private val allowInput: ((String) -> Boolean)?,
  private val multilineState: TextFieldState,
  private val onValueChange: (String) -> Unit,
  private val formFieldState: NativeFormFieldState,
  syncingMultilineState: MutableState<Boolean>,
  lastAcceptedMultilineTextState: MutableState<String>,
) : FlowCollector<String> {
    /**
     * Both are delegated to caller-owned states, so the sync flag and the accepted text persist
     * across collector instances.
     */
    private var syncingMultiline: Boolean by syncingMultilineState
    private var lastAcceptedMultilineText: String by lastAcceptedMultilineTextState

    override suspend fun emit(nextRawValue: String) {
      // Skip the emission caused by our own programmatic edit below.
      if (syncingMultiline) {
        syncingMultiline = false
        return
      }
      // For Number, "-1.5", "-" and "" pass, while "1a" reverts to the last accepted text.
      var transformed = when (resolvedType) {
        NativeInputType.Number ->
          if (
            nextRawValue.isEmpty() ||
            nextRawValue == "-" ||
            nextRawValue.matches(Regex("^-?\\d*(\\.\\d*)?$"))
          ) {
            nextRawValue
          } else {
            lastAcceptedMultilineText
          }
        NativeInputType.Trim -> nextRawValue.trimStart()
        else -> nextRawValue
      }
      val limited = applyNativeInputLimit(transformed, effectiveMaxLength, countGraphemes)
      // allowInput sees the text before limiting, and a null limit result rejects the edit.
      val accepted = (allowInput?.invoke(transformed) ?: true) && limited != null
      transformed = if (accepted) limited!! else lastAcceptedMultilineText
      if (transformed != nextRawValue) {
        syncingMultiline = true
        multilineState.edit {
          replace(0, length, transformed)
          selection = TextRange(transformed.length)
        }
      }
      // Callbacks fire only on a real change, so a fully reverted edit stays silent.
      if (transformed != lastAcceptedMultilineText) {
        lastAcceptedMultilineText = transformed
        onValueChange(transformed)
        formFieldState.triggerInput()
      }
    }
}
