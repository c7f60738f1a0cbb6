/*
 * On disposal, clears the controller's scroll action only if it is still this same binding
 * instance, so any later replacement is left untouched.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeAnchorControllerDisposer(
    private val controller: NativeAnchorController,
    private val binding: (String) -> Boolean,
) : DisposableEffectResult {
    override fun dispose() {
    if (controller.scrollToAction === binding) {
        controller.scrollToAction = null
    }
    }
}
