/*
 * Packages the merged value, filtered target options, callbacks and both states into a no-argument
 * function object for the clear-target routine.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class ClearTargetAction(
    private val mergedValue: List<Any>,
    private val filteredTargetOptions: List<NativeTransferOption>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValueState: MutableState<List<Any>>,
) : () -> Unit {
    /**
     * Each call reuses the references captured at construction.
     */
    override fun invoke() = `NativeTransfer$clearTarget`(
        mergedValue, filteredTargetOptions, onUpdateValue, onChange, formFieldState, uncontrolledValueState,
    )
}
