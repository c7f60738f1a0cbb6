/*
 * Disposable effect result that uninstalls the given actions from the radio controller on dispose,
 * and skips this when the controller is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeRadioControllerDisposable(
    private val controller: NativeRadioController?,
    private val actions: NativeRadioControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.uninstall(actions)
    }
}
