/*
 * Wraps radio buttons in a selectable focus group and tracks whether focus is anywhere inside it,
 * writing that into the caller's shared flag and notifying the form field when focus arrives.
 * selectRadio handles a click on one radio. It either updates the group or, when no group is given
 * and the radio is uncontrolled, sets its local checked state. It then reports true through both
 * callbacks. The remaining private helpers apply label colour, per-radio focus flags, focusability
 * and the semantics name.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

@Composable
internal fun NativeRadioGroupContent(
    modifier: Modifier,
    formFieldState: NativeFormFieldState,
    groupHasFocus: MutableState<Boolean>,
    content: @Composable () -> Unit
) {
    val contentModifier = modifier
        .selectableGroup()
        .onFocusChanged(remember(formFieldState) {
            { state: FocusState ->
                groupHasFocus.value = state.hasFocus
                // Losing focus only clears the flag; the form field is notified only when focus
                // arrives.
                if (state.hasFocus) formFieldState.triggerFocus()
            }
        })
        .focusGroup()
    Box(contentModifier) { content() }
}

@Composable
private fun NativeRadioLabel(labelColor: State<Color>, content: @Composable () -> Unit) {
    ProvideTextStyle(
        LocalTextStyle.current.copy(color = labelColor.value),
        content = content
    )
}

private fun Modifier.onRadioFocusChanged(focused: MutableState<Boolean>): Modifier =
    onFocusChanged { focused.value = it.hasFocus }

private fun FocusProperties.radioFocusProperties(focusable: Boolean, interactive: Boolean) {
    // Both must hold: a focusable but non-interactive radio cannot take focus.
    canFocus = focusable && interactive
}

private fun SemanticsPropertyReceiver.applyRadioName(mergedName: String?) {
    // A null name leaves any existing nativeRadioName unchanged.
    if (mergedName != null) nativeRadioName = mergedName
}

private var MutableState<Boolean>.isUncontrolledChecked: Boolean
    get() = value
    set(value) {
        this.value = value
    }

internal fun selectRadio(
    interactive: Boolean,
    checkedState: Boolean,
    group: NativeRadioGroupState?,
    value: Any?,
    checked: Boolean?,
    onUpdateChecked: ((Boolean) -> Unit)?,
    onCheckedChange: ((Boolean) -> Unit)?,
    formFieldState: NativeFormFieldState?,
    uncontrolledChecked: MutableState<Boolean>,
) {
    // A radio that is already checked ignores the click, so no callback fires and clicking never
    // unchecks it.
    if (!interactive || checkedState) return
    // With no group and a non-null checked, local state is untouched and the caller must apply the
    // change through the callbacks.
    if (group != null) group.update(value) else if (checked == null) uncontrolledChecked.isUncontrolledChecked = true
    onUpdateChecked?.invoke(true)
    onCheckedChange?.invoke(true)
    // Input and change events on the form field fire only for radios outside a group.
    if (group == null) {
        formFieldState?.triggerInput()
        formFieldState?.triggerChange()
    }
}
