/*
 * Returned from a disposable effect; on dispose it sets all five controller action properties to
 * null, and does nothing for a null controller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeSelectDisposable(
    private val controller: NativeSelectController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.clearAction = null
        controller?.focusAction = null
        controller?.blurAction = null
        controller?.openAction = null
        controller?.closeAction = null
    }
}
