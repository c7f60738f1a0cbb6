/*
 * When the effect is disposed, it unregisters this item's key from the button track context. A
 * null track makes disposal do nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeRadioTrackDisposable(
    private val track: NativeRadioButtonTrackContext?,
    private val itemKey: Any,
) : DisposableEffectResult {
    override fun dispose() {
        track?.unregister(itemKey)
    }
}
