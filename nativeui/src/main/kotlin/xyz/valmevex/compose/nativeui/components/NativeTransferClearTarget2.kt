/*
 * Packages a no-argument action as a function object whose six values, including the target-side
 * options, are fixed at construction and passed to clearTarget on every call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeTransferClearTarget2(
    private val mergedValue: List<Any>,
    private val filteredTargetOptions: List<NativeTransferOption>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValue: MutableState<List<Any>>
) : () -> Unit {
    /**
     * Every call reuses the same captured list and callbacks; nothing is recomputed here.
     */
    override fun invoke() {
        clearTarget(mergedValue, filteredTargetOptions, onUpdateValue, onChange, formFieldState, uncontrolledValue)
    }
}
