/*
 * A disposal result that does nothing, for effects with nothing to release.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeAnchorNoopDisposer : DisposableEffectResult {
    override fun dispose() {
    }
}
