/*
 * Packages a no-argument action as a function object whose six values are fixed at construction
 * and passed to checkAllSource, unchanged and in declaration order, on every call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeTransferCheckAllSource2(
    private val mergedValue: List<Any>,
    private val filteredSourceOptions: List<NativeTransferOption>,
    private val onUpdateValue: ((List<Any>) -> Unit)?,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValue: MutableState<List<Any>>
) : () -> Unit {
    /**
     * Each call reuses the same captured list, options and callbacks; nullable callbacks are
     * forwarded as given.
     */
    override fun invoke() {
        checkAllSource(mergedValue, filteredSourceOptions, onUpdateValue, onChange, formFieldState, uncontrolledValue)
    }
}
