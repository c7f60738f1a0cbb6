/*
 * Sets the controller's index provider and its to, prev and next actions to null when the
 * disposable effect that returned this result is disposed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeCarouselDispose(
    private val controller: NativeCarouselController
) : DisposableEffectResult {
    override fun dispose() {
        controller.currentIndexProvider = null
        controller.toAction = null
        controller.prevAction = null
        controller.nextAction = null
    }
}
