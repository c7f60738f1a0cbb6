/*
 * On dispose, passes false through the row-hover report helper and then the submenu-hover one,
 * each given the callback and reported-state flag captured at construction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** Reports row and submenu hover as released when the row leaves composition. */
private class NativeDropdownOptionRowDisposable(
    private val onHoverDelta: (Boolean?) -> Unit,
    private val rowHoverReported: MutableState<Boolean>,
    private val onNestedPopupHoverDelta: (Boolean?) -> Unit,
    private val subMenuHoverReported: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        `NativeDropdownOptionRow_5_oS5v8$reportRowHover`(onHoverDelta, rowHoverReported, false)
        // Sent after the row report and regardless of it, so leaving composition releases submenu
        // hover as well.
        `NativeDropdownOptionRow_5_oS5v8$reportSubMenuHover`(onNestedPopupHoverDelta, subMenuHoverReported, false)
    }
}
