/*
 * Detaches a menu's actions from its controller on dispose, so later showOption and
 * deriveResponsiveState calls return null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

internal class NativeMenuControllerDisposable(
    private val controller: NativeMenuController?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.showOptionAction = null
        controller?.deriveResponsiveAction = null
    }
}
