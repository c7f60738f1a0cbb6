/*
 * Disposable effect result that, on dispose, unregisters its item key from the track context when
 * one exists.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeRadioButtonDisposable(
    private val track: NativeRadioButtonTrackContext?,
    private val itemKey: Any,
) : DisposableEffectResult {
    override fun dispose() {
        track?.unregister(itemKey)
    }
}
