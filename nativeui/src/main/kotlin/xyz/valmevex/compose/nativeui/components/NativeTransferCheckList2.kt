/*
 * Adapts checkList to a one-argument function type, pairing six values captured at construction
 * with a list supplied on each call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeTransferCheckList2(
    private val resolvedDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValue: MutableState<List<Any>>
) : (List<Any>) -> Unit {
    /**
     * The incoming values list goes last, after resolvedDisabled and the captured state, in the
     * checkList call.
     */
    override fun invoke(values: List<Any>) {
        checkList(resolvedDisabled, mergedValue, onUpdateValue, onChange, formFieldState, uncontrolledValue, values)
    }
}
