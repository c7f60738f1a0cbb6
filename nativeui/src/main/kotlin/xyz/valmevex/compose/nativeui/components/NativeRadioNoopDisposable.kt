/*
 * Disposal result with nothing to release, for effects that need no cleanup.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeRadioNoopDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
