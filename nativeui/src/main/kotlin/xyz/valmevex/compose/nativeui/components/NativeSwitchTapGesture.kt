/*
 * Handles one press-and-release cycle for a switch. It raises a pressed flag while the pointer is
 * held down, and on a completed release it passes the opposite value to nativeSwitchUpdateValue
 * together with the caller's value, callback and state holders.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Marks the switch as pressed and toggles it when the press is released without cancellation.
internal suspend fun AwaitPointerEventScope.awaitNativeSwitchTapGesture(
    checked: Boolean,
    uncheckedValue: Any?,
    checkedValue: Any?,
    pressedByMouse: MutableState<Boolean>,
    value: Any?,
    onValueChange: (Any?) -> Unit,
    onUpdateValue: (Any?) -> Unit,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<Any?>,
) {
    // With requireUnconsumed set to false, a down that another handler has already consumed still
    // starts the gesture.
    awaitFirstDown(requireUnconsumed = false)
    pressedByMouse.value = true
    // This returns null when the pointer is cancelled, for example when it is consumed or leaves
    // the bounds, and in that case the value stays unchanged.
    val up = waitForUpOrCancellation()
    if (up != null) {
        // The value sent is the opposite of the current state: if checked is true it sends
        // uncheckedValue, and if checked is false it sends checkedValue.
        nativeSwitchUpdateValue(
            value,
            onValueChange,
            onUpdateValue,
            formFieldState,
            uncontrolledValue,
            if (checked) uncheckedValue else checkedValue,
        )
    }
    // The pressed flag is cleared on both the release path and the cancellation path.
    pressedByMouse.value = false
}
