/*
 * Hides a row's hover highlight after 70 ms unless the row or its submenu is hovered again by
 * then.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun resetRowHoverVisibleAfterDelay(
    rowHovered: MutableState<Boolean>,
    subMenuHovered: MutableState<Boolean>,
    rowHoverVisible: MutableState<Boolean>,
) {
    delay(70L)
    if (!rowHovered.value && !subMenuHovered.value) {
        rowHoverVisible.value = false
    }
}
