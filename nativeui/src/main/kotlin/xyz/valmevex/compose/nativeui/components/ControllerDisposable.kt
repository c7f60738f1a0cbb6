/*
 * On dispose, sets each of the nine action properties on the controller to null, so it keeps no
 * handlers from this effect; a null controller makes dispose do nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class ControllerDisposable(
    private val controller: NativeTreeSelectController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.clearAction = null
        controller?.focusAction = null
        controller?.blurAction = null
        controller?.focusInputAction = null
        controller?.blurInputAction = null
        controller?.openAction = null
        controller?.closeAction = null
        controller?.getCheckedDataAction = null
        controller?.getIndeterminateDataAction = null
    }
}
