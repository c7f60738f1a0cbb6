/*
 * Compose effect cleanup that, when disposed, uninstalls the popover controller with its actions,
 * and does nothing if the controller is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class DisposeNativePopover(
    private val controller: NativePopoverController?,
    private val actions: NativePopoverControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.let { uninstall(it, actions) }
    }
}
