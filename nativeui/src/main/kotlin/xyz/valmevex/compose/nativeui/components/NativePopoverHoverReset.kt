package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Xóa cờ hover của trigger và panel, rồi hủy các delayed job đang pending.
 */
internal fun resetHoverState(
    triggerHovered: MutableState<Boolean>,
    panelHovered: MutableState<Boolean>,
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
) {
    // Both flags are cleared together, so no stale hover state outlives this reset.
    triggerHovered.value = false
    panelHovered.value = false
    clearPendingJobs(showJob, hideJob)
}
