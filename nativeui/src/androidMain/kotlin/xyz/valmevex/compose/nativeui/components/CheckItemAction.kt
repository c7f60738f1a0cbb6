/*
 * Packages the state that the check-item routine needs into a function object that takes two
 * arguments.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class CheckItemAction(
    private val resolvedDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValueState: MutableState<List<Any>>,
) : (NativeTransferOption, Boolean) -> Unit {
    /**
     * Passes the captured disabled flag, merged value, callbacks, form field state and
     * uncontrolled state first, then the option and checked flag given to this call.
     */
    override fun invoke(option: NativeTransferOption, checked: Boolean) = `NativeTransfer$checkItem`(
        resolvedDisabled, mergedValue, onUpdateValue, onChange, formFieldState, uncontrolledValueState, option, checked,
    )
}
