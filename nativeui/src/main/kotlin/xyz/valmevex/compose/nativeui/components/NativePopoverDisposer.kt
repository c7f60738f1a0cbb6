package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * Clears the controller's show and sync-position handlers synchronously
 * when the effect is disposed.
 */
private class NativePopoverDisposer(
    private val controller: NativePopoverController?,
) : DisposableEffectResult {
    /**
     * The null checks skip writes to handlers that are already cleared, and a null controller
     * makes this a no-op.
     */
    override fun dispose() {
        if (controller?.setShowHandler != null) {
            controller.setShowHandler = null
        }
        if (controller?.syncPositionHandler != null) {
            controller.syncPositionHandler = null
        }
    }
}
