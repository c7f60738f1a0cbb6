/*
 * Text-input handler as a function object that forwards each new value to handleInput.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeAutoCompleteAltInput(
    private val onValueChange: (String) -> Unit,
    private val formFieldState: NativeFormFieldState,
    private val canBeActivated: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * The typed value goes last, after the stored callback, formFieldState and canBeActivated
     * holder.
     */
    override fun invoke(value: String) = handleInput(onValueChange, formFieldState, canBeActivated, value)
}
