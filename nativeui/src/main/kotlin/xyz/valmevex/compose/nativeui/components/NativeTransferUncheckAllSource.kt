/*
 * Packages a no-argument action as a function object whose six values, including the source-side
 * options, are fixed at construction and passed to uncheckAllSource on every call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeTransferUncheckAllSource(
    private val mergedValue: List<Any>,
    private val filteredSourceOptions: List<NativeTransferOption>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValue: MutableState<List<Any>>
) : () -> Unit {
    /**
     * Every call reuses the same captured list and callbacks; nothing is recomputed here.
     */
    override fun invoke() {
        uncheckAllSource(mergedValue, filteredSourceOptions, onUpdateValue, onChange, formFieldState, uncontrolledValue)
    }
}
