/*
 * Serves as a Compose DisposableEffect result that, on disposal, sets three action callbacks of a
 * nullable form controller to null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeFormControllerDisposable(
    private val controller: NativeFormController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.validateAction = null
        controller?.restoreValidationAction = null
        controller?.invalidateLabelWidthAction = null
    }
}
