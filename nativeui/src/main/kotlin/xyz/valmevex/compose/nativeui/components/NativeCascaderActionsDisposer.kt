/*
 * Sets all five action slots on the controller to null when the owning disposable effect is
 * disposed; a null controller makes disposal do nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeCascaderActionsDisposer(
    private val controller: NativeCascaderController?
) : DisposableEffectResult {
    override fun dispose() {
        controller?.clearAction = null
        controller?.focusAction = null
        controller?.blurAction = null
        controller?.openAction = null
        controller?.closeAction = null
    }
}
