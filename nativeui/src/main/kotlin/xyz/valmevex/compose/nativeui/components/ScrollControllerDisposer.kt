/*
 * On dispose, clears all three scroll actions, so later calls on the controller return null
 * instead of running old actions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

public class ScrollControllerDisposer(private val controller: NativeLayoutScrollController?) : DisposableEffectResult {
    override fun dispose() {
        controller?.scrollToAction = null
        controller?.scrollToTopAction = null
        controller?.scrollToBottomAction = null
    }
}
