/*
 * Compose effect cleanup for a tooltip: when the effect leaves composition, dispose cancels and
 * forgets any pending show and hide jobs through clearPendingJobs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class DisposeTooltipJobs(
    private val showJob: MutableState<Job?>,
    private val hideJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        clearPendingJobs(showJob, hideJob)
    }
}

// Cancels any pending show/hide jobs and forgets them.
internal fun clearPendingJobs(showJob: MutableState<Job?>, hideJob: MutableState<Job?>) {
    showJob.value?.cancel()
    // Setting the state to null after cancelling leaves no stale job behind, so calling this again
    // finds nothing to cancel.
    showJob.value = null
    hideJob.value?.cancel()
    hideJob.value = null
}
