/*
 * Focus handler with the same fields and forwarding as NativeAutoCompleteAltFocus: each call hands
 * them to handleFocus.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeAutoCompleteFieldFocus(
    private val onFocus: (() -> Unit)?,
    private val formFieldState: NativeFormFieldState,
    private val focused: MutableState<Boolean>,
    private val canBeActivated: MutableState<Boolean>
) : () -> Unit {
    /**
     * onFocus may be null and is passed to handleFocus as it is.
     */
    override fun invoke() = handleFocus(onFocus, formFieldState, focused, canBeActivated)
}
