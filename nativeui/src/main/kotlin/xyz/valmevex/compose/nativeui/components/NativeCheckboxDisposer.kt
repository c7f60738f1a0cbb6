/*
 * On dispose, clears the controller's focus and blur actions, so later focus() and blur() calls
 * return null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeCheckboxDisposer(
    private val controller: NativeCheckboxController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.apply {
            focusAction = null
            blurAction = null
        }
    }
}
