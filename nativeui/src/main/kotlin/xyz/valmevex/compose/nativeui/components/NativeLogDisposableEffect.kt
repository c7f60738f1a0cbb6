package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * composable 被 dispose 时：
 * - 取消当前还在跑的 scroll job；
 * - 仅在 controller 上仍然登记的是本次的 action 时才清掉 controller.scrollAction。
 */
internal class NativeLogDisposableEffect(
    private val scrollJobHolder: NativeLogScrollJobHolder,
    private val controller: NativeLogController,
    private val scrollAction: (NativeLogScrollOptions) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        scrollJobHolder.job?.cancel()
        scrollJobHolder.job = null

        // Identity check: a newer effect may have registered its own action, which must not be
        // cleared here.
        if (controller.scrollAction === scrollAction) {
            controller.scrollAction = null
        }
    }
}
