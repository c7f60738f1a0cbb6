/*
 * Turns the arguments for a radio selection into a no-argument function that the keyboard registry
 * or a click handler can call later. Each call passes the captured values to selectRadio as they
 * are.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Every field is a val set at construction, so a new instance is needed to pass updated flags or
 * values. Only uncontrolledChecked is a shared mutable holder.
 */
private class NativeRadioSelectAction(
    private val interactive: Boolean,
    private val checkedState: Boolean,
    private val group: NativeRadioGroupState?,
    private val value: Any?,
    private val checked: Boolean?,
    private val onUpdateChecked: (Boolean) -> Unit,
    private val onCheckedChange: (Boolean) -> Unit,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledChecked: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectRadio(
            interactive = interactive,
            checkedState = checkedState,
            group = group,
            value = value,
            checked = checked,
            onUpdateChecked = onUpdateChecked,
            onCheckedChange = onCheckedChange,
            formFieldState = formFieldState,
            uncontrolledChecked = uncontrolledChecked,
        )
    }
}
