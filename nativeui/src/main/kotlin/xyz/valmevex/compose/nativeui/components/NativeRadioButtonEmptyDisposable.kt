/*
 * Disposable effect result whose dispose does nothing, for effects needing no cleanup.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeRadioButtonEmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
