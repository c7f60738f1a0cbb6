/*
 * Unhooks a checkbox from its controller by uninstalling its focus and blur actions when the
 * composition effect is disposed. A null controller makes dispose do nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeCheckboxDisposeEffect(
    private val controller: NativeCheckboxController?,
    private val controllerActions: NativeCheckboxControllerActions
) : DisposableEffectResult {
    override fun dispose() {
        controller?.uninstall(controllerActions)
    }
}
