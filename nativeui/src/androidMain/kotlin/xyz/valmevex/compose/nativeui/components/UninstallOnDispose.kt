/*
 * Detaches the given controller actions when the owning effect leaves composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class UninstallOnDispose(
    private val controller: NativeAutoCompleteController?,
    private val controllerActions: NativeAutoCompleteControllerActions
) : DisposableEffectResult {

    override fun dispose() {
        val instance = controller
        // A null controller makes disposal a no-op.
        if (instance != null) {
            instance.uninstall(controllerActions)
        }
    }
}
