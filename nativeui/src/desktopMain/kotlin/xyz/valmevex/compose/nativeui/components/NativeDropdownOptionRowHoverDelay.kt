/*
 * Suspends 70 ms, then hides the row hover only if neither the row nor its submenu reads as
 * hovered by that point.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Grace delay before hiding option hover.
 */
private suspend fun nativeDropdownOptionRowHoverDelay(
    rowHovered: MutableState<Boolean>,
    subMenuHovered: MutableState<Boolean>,
    rowHoverVisible: MutableState<Boolean>
) {
    delay(70L)
    if (!`NativeDropdownOptionRow_5_oS5v8$lambda$3`(rowHovered) &&
        !`NativeDropdownOptionRow_5_oS5v8$lambda$16`(subMenuHovered)
    ) {
        // Writes false through the row-visibility helper; a coroutine cancelled during the delay
        // never gets here.
        `NativeDropdownOptionRow_5_oS5v8$lambda$10`(rowHoverVisible, false)
    }
}
