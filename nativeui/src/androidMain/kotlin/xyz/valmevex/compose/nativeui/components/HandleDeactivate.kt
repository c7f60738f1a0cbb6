/*
 * Packages the arguments of handleDeactivate into a no-argument function object. It can then go
 * anywhere a () -> Unit is expected, such as the deactivate slot of NativeDynamicTagsInputScope,
 * and each call forwards every captured value by name.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class HandleDeactivate(
    private val triggerDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onCreate: (String) -> Any?,
    private val inputValue: MutableState<String>,
    private val onUpdateValue: (List<Any>) -> Unit,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState,
    private val uncontrolledValue: MutableState<List<Any>>,
    private val showInput: MutableState<Boolean>,
) : () -> Unit {
    /**
     * triggerDisabled and mergedValue are fixed when the instance is built. The MutableState
     * holders are shared, so the call sees their current values.
     */
    override fun invoke() {
        handleDeactivate(
            triggerDisabled = triggerDisabled,
            mergedValue = mergedValue,
            onCreate = onCreate,
            inputValue = inputValue,
            onUpdateValue = onUpdateValue,
            onChange = onChange,
            formFieldState = formFieldState,
            uncontrolledValue = uncontrolledValue,
            showInput = showInput,
        )
    }
}
