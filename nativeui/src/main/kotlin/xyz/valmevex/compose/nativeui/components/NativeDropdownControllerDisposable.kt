/*
 * When the disposable effect ends, clears the open, close and toggle actions on the controller, so
 * none of them stay set after the dropdown leaves composition; a null controller is skipped.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeDropdownControllerDisposable(
    private val controller: NativeDropdownController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.openAction = null
        controller?.closeAction = null
        controller?.toggleAction = null
    }
}
