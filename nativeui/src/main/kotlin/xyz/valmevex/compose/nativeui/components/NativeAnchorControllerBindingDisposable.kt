/*
 * When its effect is disposed, clears the controller's scroll callback, so later scrollTo calls do
 * nothing. A null controller is skipped.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeAnchorControllerBindingDisposable(
    private val controller: NativeAnchorController?,
) : DisposableEffectResult {
    override fun dispose() {
        if (controller?.scrollToAction != null) {
            controller.scrollToAction = null
        }
    }
}
