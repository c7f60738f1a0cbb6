package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Khi `disabled = true`:
 * - hủy các delayed job đang pending;
 * - đặt `innerShow` uncontrolled về `false`;
 * - gọi `onUpdateShow?.invoke(false)` nếu popover đang hiển thị.
 */
internal fun hideWhenDisabled(
    disabled: Boolean,
    show: Boolean?,
    mergedShow: Boolean,
    onUpdateShow: ((Boolean) -> Unit)?,
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
    innerShow: MutableState<Boolean>,
) {
    // Nothing is reset while the popover is enabled.
    if (!disabled) return

    clearPendingJobs(showJob, hideJob)

    // Only an uncontrolled popover (show == null) owns innerShow; a controlled one is closed
    // through onUpdateShow.
    if (show == null) {
        innerShow.value = false
    }

    // Notify only when visible, so a hidden popover gets no redundant update.
    if (mergedShow) {
        onUpdateShow?.invoke(false)
    }
}
