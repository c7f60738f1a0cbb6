/*
 * Helpers for a desktop popover's open state and its hover timers. When show is null the popover
 * is uncontrolled and the innerShow state is written directly; otherwise changes only reach the
 * caller through onUpdateShow. Hover show and hide requests share two MutableState<Job?> slots:
 * each request cancels the opposite pending job, then applies the change at once or after a delay
 * via a coroutine in the given scope.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders the string as a plain Text with no extra styling.
 */
@Composable
private fun NativePopover_QWhwTAE_lambda0(text: String) {

    Text(text = text)

}

/**
 * Passes every parameter except force, in the same order, to NativePopover_QWhwTAE; force is
 * unused here.
 */
@Composable
private fun NativePopover_QWhwTAE_lambda1(
    text: String,
    modifier: Modifier,
    disabled: Boolean,
    show: Boolean?,
    defaultShow: Boolean,
    trigger: NativePopoverTrigger,
    placement: NativePopoverPlacement,
    showArrow: Boolean,
    raw: Boolean,
    overlap: Boolean,
    arrowPointToCenter: Boolean,
    delayMillis: Int,
    durationMillis: Int,
    keepAliveOnHover: Boolean,
    flip: Boolean,
    animated: Boolean,
    width: Dp,
    widthMode: NativePopoverWidthMode,
    minWidth: Dp,
    maxWidth: Dp,
    maxHeight: Dp,
    contentPadding: PaddingValues,
    headerPadding: PaddingValues,
    footerPadding: PaddingValues,
    scrollable: Boolean,
    x: Int?,
    y: Int?,
    controller: NativePopoverController,
    onUpdateShow: ((Boolean) -> Unit)?,
    onClickOutside: (() -> Unit)?,
    content: @Composable (() -> Unit)?,
    force: Int
) {
    NativePopover_QWhwTAE(text, modifier, disabled, show, defaultShow, trigger, placement, showArrow, raw, overlap, arrowPointToCenter, delayMillis, durationMillis, keepAliveOnHover, flip, animated, width, widthMode, minWidth, maxWidth, maxHeight, contentPadding, headerPadding, footerPadding, scrollable, x, y, controller, onUpdateShow, onClickOutside, content)
}

/**
 * Drops the change while disabled or when next already equals mergedShow, so redundant changes
 * never reach onUpdateShow. Example: show=false, mergedShow=false, next=true leaves innerShow
 * untouched and calls onUpdateShow(true) when notify is true.
 */
private fun NativePopover_TIIJ6EM_setShow(
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    next: Boolean,
    notify: Boolean = true
) {
    if (disabled) return
    if (next == mergedShow) return
    if (show == null) innerShow.value = next
    if (notify) onUpdateShow?.invoke(next)
}

/** Updates the internal state only when the popover is uncontrolled, without notifying. */
private fun NativePopover_TIIJ6EM_setInternalShow(
    show: Boolean?,
    innerShow: MutableState<Boolean>,
    next: Boolean
) {
    if (show == null) innerShow.value = next
}

/**
 * Cancels and clears both timers; either slot may already be null, in which case only the null
 * write happens.
 */
private fun NativePopover_TIIJ6EM_clearPendingJobs(
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>
) {
    showJob.value?.cancel()
    showJob.value = null
    hideJob.value?.cancel()
    hideJob.value = null
}

private fun NativePopover_TIIJ6EM_requestHoverShow(
    disabled: Boolean,
    delayMillis: Int,
    scope: CoroutineScope,
    hideJob: MutableState<Job?>,
    showJob: MutableState<Job?>,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>
) {
    if (disabled) return
    // Cancels any pending hide so moving back onto the trigger cannot be closed by an older timer.
    hideJob.value?.cancel()
    hideJob.value = null
    showJob.value?.cancel()
    // A negative delay is clamped, e.g. -50 becomes 0, which shows immediately without launching a
    // coroutine.
    val safeDelay = delayMillis.coerceAtLeast(0)
    if (safeDelay == 0) {
        NativePopover_TIIJ6EM_setShow(disabled, mergedShow, show, onUpdateShow, innerShow, true)
        return
    }
    // Replaces the previous show timer, so only the latest hover request can open the popover.
    showJob.value = scope.launch {
        delay(safeDelay.toLong())
        NativePopover_TIIJ6EM_setShow(disabled, mergedShow, show, onUpdateShow, innerShow, true)
    }
}

private fun NativePopover_TIIJ6EM_requestHoverHide(
    durationMillis: Int,
    scope: CoroutineScope,
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
    keepAliveOnHover: Boolean,
    triggerHovered: MutableState<Boolean>,
    panelHovered: MutableState<Boolean>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>
) {
    showJob.value?.cancel()
    showJob.value = null
    hideJob.value?.cancel()
    val safeDuration = durationMillis.coerceAtLeast(0)
    // With keep-alive on, stays open while either the trigger or the panel is hovered.
    fun hideIfAllowed() {
        // Example: with keepAliveOnHover true and panelHovered true, the popover stays open; with
        // keepAliveOnHover false it hides whatever is hovered.
        val hovering = keepAliveOnHover && (triggerHovered.value || panelHovered.value)
        if (!hovering) NativePopover_TIIJ6EM_setShow(disabled, mergedShow, show, onUpdateShow, innerShow, false)
    }
    if (safeDuration == 0) {
        hideIfAllowed()
        return
    }
    // Hover flags are read after the wait, so entering the panel during the duration still keeps
    // the popover open.
    hideJob.value = scope.launch {
        delay(safeDuration.toLong())
        hideIfAllowed()
    }
}
