/*
 * Holds one drag in Compose snapshot state, so reads recompose on change: begin sets the item and
 * both positions, move updates only currentPosition, and clear resets everything to Offset.Zero.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

class NativeDragSession<T> {
    var draggingItem by mutableStateOf<T?>(null)
        private set

    var startPosition by mutableStateOf(Offset.Zero)
        private set

    var currentPosition by mutableStateOf(Offset.Zero)
        private set

    val active: Boolean
        get() = draggingItem != null

    fun begin(
        item: T,
        position: Offset,
    ) {
        draggingItem = item
        startPosition = position
        // Both positions start equal, so the drag offset is zero until the first move.
        currentPosition = position
    }

    fun move(position: Offset) {
        // Moves that come before begin or after clear are ignored.
        if (draggingItem == null) {
            return
        }
        currentPosition = position
    }

    fun dragInfo(): NativeDragInfo<T>? {
        // Returns null when no drag is active.
        val item = draggingItem ?: return null
        return NativeDragInfo(
            item = item,
            startPosition = startPosition,
            currentPosition = currentPosition,
        )
    }

    fun clear() {
        draggingItem = null
        startPosition = Offset.Zero
        currentPosition = Offset.Zero
    }
}
