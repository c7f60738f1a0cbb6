/*
 * When the effect is disposed, it clears both actions on the controller, so later focus() or
 * blur() calls do nothing. A null controller makes disposal a no-op.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeRadioButtonFocusDisposable(
    private val controller: NativeRadioController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.focusAction = null
        controller?.blurAction = null
    }
}
