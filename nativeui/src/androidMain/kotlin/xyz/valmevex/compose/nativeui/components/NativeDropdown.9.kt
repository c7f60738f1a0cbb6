/*
 * Drives the open and closed state of a dropdown menu, with delayed closing on hover and a
 * keyboard focus path. setShow is the single place where visibility changes, and both the click
 * toggle and the delayed hide go through it. The caller owns every MutableState holder and passes
 * it into each call, so hover flags, counters, the pending close job and the keep-alive deadline
 * are shared by opening, hiding and closing. Opening with a hover trigger sets a keep-alive
 * deadline on a monotonic clock. Closing cancels any pending hide, resets all hover state and
 * empties the keyboard path.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Minimum wait, in milliseconds, before a scheduled hide checks whether it may close the menu.
 */
private const val NATIVE_DROPDOWN_HIDE_DELAY_MS = 180L
/**
 * Default length of the keep-alive window that is set when a hover-triggered menu opens.
 */
private const val NATIVE_DROPDOWN_HOVER_GRACE_MS = 220L

// ── Hover helpers ───────────────────────────────────────────────────────────

private fun armHoverKeepAlive(
    resolvedTrigger: NativeDropdownTrigger,
    hoverClockStart: TimeSource.Monotonic.ValueTimeMark,
    hoverKeepAliveUntilMs: MutableState<Long>,
    extraMs: Long = NATIVE_DROPDOWN_HOVER_GRACE_MS,
) {
    if (resolvedTrigger == NativeDropdownTrigger.Hover) {
        // The deadline is stored as milliseconds since hoverClockStart. For example, opening at
        // 1000 ms sets it to 1220.
        hoverKeepAliveUntilMs.value = hoverClockStart.elapsedNow().inWholeMilliseconds + extraMs
    }
}

private fun clearHoverState(
    closeJob: MutableState<Job?>,
    trigger_hovered: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
) {
    // Cancels any pending delayed hide so it cannot fire after the state has been reset.
    closeJob.value?.cancel()
    closeJob.value = null
    trigger_hovered.value = false
    menuPanelHovered.value = false
    menuHoverCount.value = 0
    nestedMenuHoverCount.value = 0
    hoverKeepAliveUntilMs.value = 0L
}

private fun clearKeyboardPending(keyboardPendingPath: MutableState<List<Any>>) {
    keyboardPendingPath.value = emptyList()
}

private fun setShow(
    disabled: Boolean, mergedShow: Boolean, show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?, innerShow: MutableState<Boolean>,
    resolvedTrigger: NativeDropdownTrigger, hoverClockStart: TimeSource.Monotonic.ValueTimeMark,
    hoverKeepAliveUntilMs: MutableState<Long>, closeJob: MutableState<Job?>,
    trigger_hovered: MutableState<Boolean>, menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>, nestedMenuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Any>>, next: Boolean,
) {
    // A disabled dropdown can still be closed, but it can never be opened.
    if (next && disabled) return
    // Requests that would not change the state return early and do not invoke the callback.
    if (next == mergedShow) return
    // When show is null, the inner state owns visibility; otherwise only onShowChange learns of
    // the request.
    if (show == null) innerShow.value = next
    onShowChange?.invoke(next)
    if (next) armHoverKeepAlive(resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs)
    if (!next) clearHoverState(
        closeJob, trigger_hovered, menuPanelHovered, menuHoverCount, nestedMenuHoverCount, hoverKeepAliveUntilMs,
    )
    if (!next) clearKeyboardPending(keyboardPendingPath)
}

// Hides the menu after a short delay unless the pointer is back over the trigger or a menu,
// or the hover keep-alive window is still open.
private fun scheduleHide(
    scope: CoroutineScope, closeJob: MutableState<Job?>,
    hoverClockStart: TimeSource.Monotonic.ValueTimeMark, menuHovered: Boolean,
    trigger_hovered: MutableState<Boolean>, nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    disabled: Boolean, mergedShow: Boolean, show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?, innerShow: MutableState<Boolean>,
    resolvedTrigger: NativeDropdownTrigger, menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>, keyboardPendingPath: MutableState<List<Any>>,
) {
    // Only one hide can be pending at a time, so each call replaces the previous job.
    closeJob.value?.cancel()
    closeJob.value = scope.launch {
        delay(NATIVE_DROPDOWN_HIDE_DELAY_MS)
        // With the 1220 ms deadline, a hide scheduled at 1000 ms wakes at 1180 and then waits 40
        // ms more. One scheduled at 1100 ms wakes at 1280 and does not wait again.
        val remainingKeepAliveMs = hoverKeepAliveUntilMs.value - hoverClockStart.elapsedNow().inWholeMilliseconds
        if (remainingKeepAliveMs > 0) delay(remainingKeepAliveMs)
        val now = hoverClockStart.elapsedNow().inWholeMilliseconds
        // menuHovered and mergedShow are the values passed in when the hide was scheduled. The
        // other checks read the live state after the wait.
        if (!trigger_hovered.value && !menuHovered && nestedMenuHoverCount.value <= 0 && now >= hoverKeepAliveUntilMs.value) {
            setShow(
                disabled, mergedShow, show, onShowChange, innerShow,
                resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs,
                closeJob, trigger_hovered, menuPanelHovered, menuHoverCount,
                nestedMenuHoverCount, keyboardPendingPath, false,
            )
        }
    }
}

/**
 * Requests the opposite of the current merged state, so setShow's disabled rule still blocks
 * opening.
 */
private fun toggleFromClickTrigger(
    mergedShow: Boolean, disabled: Boolean, show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?, innerShow: MutableState<Boolean>,
    resolvedTrigger: NativeDropdownTrigger, hoverClockStart: TimeSource.Monotonic.ValueTimeMark,
    hoverKeepAliveUntilMs: MutableState<Long>, closeJob: MutableState<Job?>,
    trigger_hovered: MutableState<Boolean>, menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>, nestedMenuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Any>>,
) {
    setShow(
        disabled, mergedShow, show, onShowChange, innerShow,
        resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs, closeJob,
        trigger_hovered, menuPanelHovered, menuHoverCount, nestedMenuHoverCount,
        keyboardPendingPath, !mergedShow,
    )
}

private fun moveKeyboard(
    keyboardTree: NativeDropdownKeyboardTree,
    keyboardPendingPath: MutableState<List<Any>>,
    direction: NativeDropdownKeyboardDirection,
): Boolean {
    // The move starts from the last entry of the pending path, or from null when the path is
    // empty. If the move returns null, the path stays unchanged and false is returned.
    val next = keyboardTree.move(keyboardPendingPath.value.lastOrNull(), direction) ?: return false
    keyboardPendingPath.value = next.path; return true
}
