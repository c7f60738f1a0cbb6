/*
 * Adapts checkItem to a two-argument function type: six values are captured at construction, and
 * the option and checked flag arrive per call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeTransferCheckItem2(
    private val resolvedDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValue: MutableState<List<Any>>
) : (NativeTransferOption, Boolean) -> Unit {
    /**
     * The caller's option and checked flag are appended after the six captured values, so
     * checkItem receives eight arguments in this fixed order.
     */
    override fun invoke(
        option: NativeTransferOption,
        checked: Boolean
    ) {
        checkItem(resolvedDisabled, mergedValue, onUpdateValue, onChange, formFieldState, uncontrolledValue, option, checked)
    }
}
