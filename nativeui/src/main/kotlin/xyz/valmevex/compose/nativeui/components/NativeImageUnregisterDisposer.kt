/*
 * Runs the stored unregister callback when the effect is disposed, and does nothing if the
 * callback is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeImageUnregisterDisposer(
    private val unregister: (() -> Unit)?,
) : DisposableEffectResult {
    override fun dispose() {
        unregister?.invoke()
    }
}
