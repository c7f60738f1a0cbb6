/*
 * Clears the controller's focus and blur actions when the effect is disposed; with a null
 * controller, disposal does nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeAutoCompleteDisposable(
    private val controller: NativeAutoCompleteController?,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        controller?.focusAction = null
        controller?.blurAction = null
    }
}
