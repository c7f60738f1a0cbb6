/*
 * Serves as a disposable-effect result that, when disposed, uninstalls the stored actions from the
 * stored controller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeMentionDisposeEffect(
    private val controller: NativeMentionController?,
    private val controllerActions: NativeMentionControllerActions,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or restarts because its keys changed.
     */
    override fun dispose() {
        // With a null controller, disposal does nothing.
        controller?.let { it.uninstall(controllerActions) }
    }
}
