/*
 * Withdraws a dropdown row's hover reports when its disposable effect ends, so a row that leaves
 * composition is not left counted as hovered.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class NativeDropdownRowHoverDisposable(
    private val onHoverDelta: (Boolean) -> Unit,
    private val rowHoverReported: MutableState<Boolean>,
    private val onNestedPopupHoverDelta: (Boolean) -> Unit,
    private val subMenuHoverReported: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Row hover is reported off before submenu hover, and each call gets its own reported
        // flag.
        reportRowHover(onHoverDelta, rowHoverReported, hovering = false)
        reportSubMenuHover(onNestedPopupHoverDelta, subMenuHoverReported, hovering = false)
    }
}
