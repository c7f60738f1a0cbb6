/*
 * Wraps the state that the check-list routine needs in a function object that takes a single list
 * argument.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class CheckListAction2(
    private val resolvedDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValueState: MutableState<List<Any>>,
) : (List<Any>) -> Unit {
    /**
     * Forwards the captured disabled flag, merged value, callbacks and both states, then the list
     * supplied by this call.
     */
    override fun invoke(list: List<Any>) = `NativeTransfer$checkList`(
        resolvedDisabled, mergedValue, onUpdateValue, onChange, formFieldState, uncontrolledValueState, list,
    )
}
