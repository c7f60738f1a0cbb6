/*
 * Blur handler with the same fields and forwarding as NativeAutoCompleteAltBlur: each call hands
 * them to handleBlur.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeAutoCompleteFieldBlur(
    private val onBlur: (() -> Unit)?,
    private val formFieldState: NativeFormFieldState,
    private val focused: MutableState<Boolean>,
    private val canBeActivated: MutableState<Boolean>
) : () -> Unit {
    /**
     * onBlur may be null and is passed to handleBlur as it is.
     */
    override fun invoke() = handleBlur(onBlur, formFieldState, focused, canBeActivated)
}
