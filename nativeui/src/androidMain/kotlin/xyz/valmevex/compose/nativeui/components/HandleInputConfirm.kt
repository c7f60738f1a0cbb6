/*
 * Wraps handleInputConfirm as a (String) -> Unit function object that fits the submit slot of
 * NativeDynamicTagsInputScope. Each call forwards the captured values together with the given
 * text.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class HandleInputConfirm(
    private val triggerDisabled: Boolean,
    private val mergedValue: List<Any>,
    private val onCreate: (String) -> Any?,
    private val inputValue: MutableState<String>,
    private val onUpdateValue: (List<Any>) -> Unit,
    private val onChange: ((List<Any>) -> Unit)?,
    private val formFieldState: NativeFormFieldState,
    private val uncontrolledValue: MutableState<List<Any>>,
    private val showInput: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * Only input changes from call to call. The other arguments are fixed at construction, but the
     * MutableState fields are shared holders read at call time.
     */
    override fun invoke(input: String) {
        handleInputConfirm(
            triggerDisabled = triggerDisabled,
            mergedValue = mergedValue,
            onCreate = onCreate,
            inputValue = inputValue,
            onUpdateValue = onUpdateValue,
            onChange = onChange,
            formFieldState = formFieldState,
            uncontrolledValue = uncontrolledValue,
            showInput = showInput,
            input = input,
        )
    }
}
