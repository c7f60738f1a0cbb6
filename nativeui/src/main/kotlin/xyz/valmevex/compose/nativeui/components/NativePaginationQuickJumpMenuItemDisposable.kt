package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Effect result that owns cancelling the menu item's pending hide job.
 */
internal class NativePaginationQuickJumpMenuItemDisposable(
    private val hideJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancel any pending hide when the menu item leaves the composition.
        hideJob.value?.cancel()
        // Cleared so the cancelled job is not reused.
        hideJob.value = null
    }
}
