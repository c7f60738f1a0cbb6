/*
 * A dispose result that clears the controller's four action callbacks, so they are dropped when
 * the effect leaves composition; with a null controller, disposal does nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

public class NativeTimeFieldDisposer(private val controller: NativeTimePickerController?) :
    DisposableEffectResult {
    override fun dispose() {
        controller?.focusAction = null
        controller?.blurAction = null
        controller?.openAction = null
        controller?.closeAction = null
    }
}
