/*
 * Disposable-effect result that, on disposal, uninstalls the controller's actions; with a null
 * controller, disposal does nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

class NativeDropdownUninstall(
    private val controller: NativeDropdownController?,
    private val controllerActions: NativeDropdownControllerActions
) : DisposableEffectResult {
    override fun dispose() {
        controller?.let { uninstall(it, controllerActions) }
    }
}
