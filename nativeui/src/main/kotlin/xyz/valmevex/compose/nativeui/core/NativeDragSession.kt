/*
 * Holds one in-progress drag as Compose snapshot state, so composables that read it recompose when
 * it changes. Call begin first: move is ignored until then, dragInfo returns null while idle, and
 * clear resets every field.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

class NativeDragSession<T> {
    /**
     * Null means no drag is active, and active is derived from this field alone.
     */
    var draggingItem: T? by mutableStateOf(null)
        private set

    var startPosition: Offset by mutableStateOf(Offset.Zero)
        private set

    var currentPosition: Offset by mutableStateOf(Offset.Zero)
        private set

    val active: Boolean
        get() = draggingItem != null

    fun begin(item: T, position: Offset) {
        draggingItem = item
        startPosition = position
        currentPosition = position
    }

    fun move(position: Offset) {
        // Skipping moves while idle keeps a stray move from updating a cleared session.
        if (draggingItem == null) return
        currentPosition = position
    }

    fun dragInfo(): NativeDragInfo<T>? {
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
