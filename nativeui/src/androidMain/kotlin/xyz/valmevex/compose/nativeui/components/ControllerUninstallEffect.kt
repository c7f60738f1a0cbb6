/*
 * Acts as a disposable effect's cleanup: on dispose it calls uninstall with the stored controller
 * and actions, and does nothing when the controller is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class ControllerUninstallEffect(
    private val controller: NativeTreeSelectController?,
    private val controllerActions: NativeTreeSelectControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        if (controller != null) {
            uninstall(controller, controllerActions)
        }
    }
}
