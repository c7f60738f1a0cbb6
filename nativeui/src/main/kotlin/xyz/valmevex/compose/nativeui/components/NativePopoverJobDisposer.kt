package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Cleanup cho cả `showJob.value` và `hideJob.value` khi effect bị dispose.
 */
private class NativePopoverJobDisposer(
    private val showJob: MutableState<Job?>,
    private val hideJob: MutableState<Job?>,
) : DisposableEffectResult {
    /**
     * Uses the same clearPendingJobs as the disable and hover resets, so every path clears jobs
     * alike.
     */
    override fun dispose() {
        clearPendingJobs(showJob, hideJob)
    }
}
