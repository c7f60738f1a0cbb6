/*
 * Waits for one tap on the dropdown trigger and passes it to toggleFromClickTrigger, together with
 * all of the dropdown's show, hover and keyboard state. Listening in the Initial pass means the
 * tap is seen before child content handles it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlinx.coroutines.Job

/**
 * Handles only one down-up sequence per call, so the caller must call it again to see later taps.
 */
private suspend fun AwaitPointerEventScope.awaitTapToggle(
    mergedShow: Boolean,
    disabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    resolvedTrigger: NativeDropdownTrigger,
    hoverClockStart: Long,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Any>>,
) {
    // requireUnconsumed = false lets a down that a child has already consumed still start the tap.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // waitForUpOrCancellation returns null when the gesture is cancelled, and the elvis then
    // returns before anything is toggled.
    val up = waitForUpOrCancellation(pass = PointerEventPass.Initial) ?: return
    // Taps are observed in the Initial pass and even when already consumed.
    toggleFromClickTrigger(
        mergedShow = mergedShow,
        disabled = disabled,
        show = show,
        onShowChange = onShowChange,
        innerShow = innerShow,
        resolvedTrigger = resolvedTrigger,
        hoverClockStart = hoverClockStart,
        hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
        closeJob = closeJob,
        triggerHovered = triggerHovered,
        menuPanelHovered = menuPanelHovered,
        menuHoverCount = menuHoverCount,
        nestedMenuHoverCount = nestedMenuHoverCount,
        keyboardPendingPath = keyboardPendingPath,
    )
}
