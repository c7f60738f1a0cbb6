package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** Reports the group header hover as released when it leaves composition. */
private class NativeDropdownGroupHeaderRowDisposable(
    private val onHoverDelta: (Boolean?) -> Unit,
    private val groupHoverReported: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Releasing with false on dispose stops a header removed while hovered from leaving its
        // hover reported.
        `NativeDropdownGroupHeaderRow$reportGroupHover`(onHoverDelta, groupHoverReported, false)
    }
}
