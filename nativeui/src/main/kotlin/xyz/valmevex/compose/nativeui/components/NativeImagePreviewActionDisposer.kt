/*
 * Clears the controller's showPreviewAction when the effect is disposed, and does nothing for a
 * null controller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeImagePreviewActionDisposer(
    private val controller: NativeImageController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.showPreviewAction = null
    }
}
