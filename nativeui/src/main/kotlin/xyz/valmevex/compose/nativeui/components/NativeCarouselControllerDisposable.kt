/*
 * When the effect is disposed, this sets the controller's currentIndexProvider, toAction,
 * prevAction and nextAction all to null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeCarouselControllerDisposable(
    private val controller: NativeCarouselController
) : DisposableEffectResult {
    override fun dispose() {
        controller.currentIndexProvider = null
        controller.toAction = null
        controller.prevAction = null
        controller.nextAction = null
    }
}
