/*
 * Clears the controller's focus and blur actions when the effect is disposed; a null controller
 * leaves nothing to clear.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class ControllerDisposable(
    private val controller: NativeMentionController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.focusAction = null
        controller?.blurAction = null
    }
}
