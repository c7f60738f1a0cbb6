/*
 * Packages the merged value, filtered source options, callbacks, form field state and uncontrolled
 * value state into a no-argument function object for the check-all-source routine.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class CheckAllSourceAction(
    private val mergedValue: List<Any>,
    private val filteredSourceOptions: List<NativeTransferOption>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValueState: MutableState<List<Any>>,
) : () -> Unit {
    /**
     * Each call reuses the references captured at construction.
     */
    override fun invoke() = `NativeTransfer$checkAllSource`(
        mergedValue, filteredSourceOptions, onUpdateValue, onChange, formFieldState, uncontrolledValueState,
    )
}
