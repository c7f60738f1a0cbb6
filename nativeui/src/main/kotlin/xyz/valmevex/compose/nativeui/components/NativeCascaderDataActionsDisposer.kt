/*
 * Sets the controller's getCheckedDataAction and getIndeterminateDataAction slots to null on
 * dispose; with a null controller nothing happens.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeCascaderDataActionsDisposer(
    private val controller: NativeCascaderController?
) : DisposableEffectResult {
    override fun dispose() {
        controller?.getCheckedDataAction = null
        controller?.getIndeterminateDataAction = null
    }
}
