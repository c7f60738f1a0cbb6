/*
 * Packages the state that the check-list routine needs into a function object that takes one list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class CheckListAction(
    private val resolvedDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValueState: MutableState<List<Any>>,
) : (List<Any>) -> Unit {
    /**
     * Forwards the captured disabled flag, merged value, callbacks, form field state and
     * uncontrolled state, followed by the list given to this call.
     */
    override fun invoke(list: List<Any>) = `NativeTransfer$checkList`(
        resolvedDisabled, mergedValue, onUpdateValue, onChange, formFieldState, uncontrolledValueState, list,
    )
}
