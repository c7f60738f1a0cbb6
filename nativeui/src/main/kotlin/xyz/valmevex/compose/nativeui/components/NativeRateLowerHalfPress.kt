/*
 * Marks one rating item as pressed and hovered with a half-item hover value, clearing the pressed
 * mark once the press ends.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private suspend fun PressGestureScope.nativeRateLowerHalfPress(
    index: Int,
    cleared: MutableState<Boolean>,
    pressedIndex: MutableIntState,
    hoveredIndex: MutableIntState,
    hoverValue: MutableState<Float>,
    offset: Offset,
) {
    cleared.value = false
    pressedIndex.intValue = index
    hoveredIndex.intValue = index
    // Item index 2 gives 2.5, half of the third item.
    hoverValue.value = index + 0.5f
    val released = tryAwaitRelease()
    // Runs after release or cancellation alike.
    pressedIndex.intValue = -1
    if (!released) return
}
