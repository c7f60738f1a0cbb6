/*
 * Detaches a controller's scroll handler on disposal, so its later scrollTo calls do nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeLogDisposable(
    private val controller: NativeLogController,
) : DisposableEffectResult {

    override fun dispose() {
        if (controller.scrollAction != null) {
            controller.scrollAction = null
        }
    }
}
