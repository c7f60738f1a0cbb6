/*
 * Text-input handler with the same fields as NativeAutoCompleteAltInput, forwarding each new value
 * to handleInput.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeAutoCompleteFieldInput(
    private val onValueChange: (String) -> Unit,
    private val formFieldState: NativeFormFieldState,
    private val canBeActivated: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * The typed value goes last, after the stored callback and state.
     */
    override fun invoke(value: String) = handleInput(onValueChange, formFieldState, canBeActivated, value)
}
