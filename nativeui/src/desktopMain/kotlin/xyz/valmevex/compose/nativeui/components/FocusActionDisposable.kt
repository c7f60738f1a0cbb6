/*
 * When the effect is disposed, resets the controller's focus-on-char action to null; without a
 * controller it does nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class FocusActionDisposable(
  private val controller: NativeInputOtpController?,
) : DisposableEffectResult {
  override fun dispose() {
    controller?.setFocusOnCharAction(null)
  }
}
