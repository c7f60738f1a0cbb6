/*
 * Runs when a Compose effect is disposed, removing the given actions from the controller and doing
 * nothing when there is no controller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeTimeFieldCoreDisposable(
    private val controller: NativeTimePickerController?,
    private val actions: NativeTimePickerControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.uninstall(actions)
    }
}
