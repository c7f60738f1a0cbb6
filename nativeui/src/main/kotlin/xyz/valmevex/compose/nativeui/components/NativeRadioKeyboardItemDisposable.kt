/*
 * Disposable effect result that, on dispose, removes every binding whose key equals this binding's
 * key from the registry. It does nothing when the registry is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeRadioKeyboardItemDisposable(
    private val registry: NativeRadioKeyboardRegistry?,
    private val binding: NativeRadioKeyboardItemBinding,
) : DisposableEffectResult {
    override fun dispose() {
        registry?.unregister(binding.key)
    }
}
