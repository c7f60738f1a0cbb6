/*
 * Gives DisposableEffect a result whose dispose step uninstalls the captured actions from the
 * controller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

public class NativeDynamicTagsUninstallOnDispose(
    private val controller: NativeDynamicTagsController?,
    private val actions: NativeDynamicTagsControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null controller, disposal does nothing.
        if (controller != null) {
            controller.uninstall(actions)
        }
    }
}
