/*
 * Runs inside a pointer-input scope: waits for a press seen in the Initial pass, then for its
 * release, and on a completed tap calls the dropdown's setShow helper with the negation of
 * mergedShow, forwarding the controlled show value, change callback, inner state and the hover and
 * close-job states for it to update.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlinx.coroutines.Job

/** Toggles the dropdown when a tap completes on the trigger. */
private suspend fun AwaitPointerEventScope.nativeDropdownTapGesture(
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    trigger: NativeDropdownTrigger,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>
) {
    // false means an already consumed press still starts the gesture, and the Initial pass sees it
    // before descendants.
    awaitFirstDown(false, PointerEventPass.Initial)
    // Null means the pointer was cancelled or the up was consumed, so nothing toggles.
    if (waitForUpOrCancellation(PointerEventPass.Initial) != null) {
        // Example: mergedShow true gives false and closes; false opens.
        val shouldOpen = !mergedShow
        `NativeDropdown_9L8rCO8$setShow`(
            mergedShow,
            show,
            onShowChange,
            innerShow,
            trigger,
            hoverKeepAliveUntilMs,
            closeJob,
            triggerHovered,
            menuPanelHovered,
            menuHoverCount,
            nestedMenuHoverCount,
            shouldOpen
        )
    }
}
