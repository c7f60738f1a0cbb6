/*
 * On disposal, it resets the controller's focus and blur actions to null, so the controller no
 * longer reaches a removed radio. With no controller, nothing happens.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeRadioFocusDisposable(
    private val controller: NativeRadioController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.focusAction = null
        controller?.blurAction = null
    }
}
