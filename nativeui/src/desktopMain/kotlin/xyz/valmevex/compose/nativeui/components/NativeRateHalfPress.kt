/*
 * Marks one rating item as pressed and hovered, sets its hover value from the press position, and
 * clears the pressed mark once the press ends.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private suspend fun PressGestureScope.nativeRateHalfPress(
    index: Int,
    cleared: MutableState<Boolean>,
    pressedIndex: MutableIntState,
    hoveredIndex: MutableIntState,
    allowHalf: Boolean,
    itemSizePx: Float,
    hoverValue: MutableState<Float>,
    offset: Offset,
) {
    cleared.value = false
    pressedIndex.intValue = index
    hoveredIndex.intValue = index
    // The hover value depends on where inside the item the press landed.
    hoverValue.value = deriveValue(allowHalf, itemSizePx, index, offset.x)
    // Suspends until release or cancellation; -1 below means no item is pressed.
    val released = tryAwaitRelease()
    pressedIndex.intValue = -1
    if (!released) return
}
