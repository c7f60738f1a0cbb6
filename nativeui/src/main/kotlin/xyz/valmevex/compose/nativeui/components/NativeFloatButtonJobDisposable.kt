/*
 * Effect result that cancels the job held in the shared hide-menu state when the effect is
 * disposed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Job 清理的 DisposableEffectResult 实现
 */
class NativeFloatButtonJobDisposable(
    private val hideMenuJobDelegate: MutableState<Job?>,
) : DisposableEffectResult {
    /**
     * If no job is stored, nothing happens; a cancelled job stays in the state.
     */
    override fun dispose() {
        hideMenuJobDelegate.value?.cancel()
    }
}
