/*
 * Keeps a group's buttons in a snapshot state list in registration order, matched by identity, so
 * readers of position, count or previous item see joins, leaves and changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.mutableStateListOf

internal class NativeButtonGroupContext(val vertical: Boolean) {
    private val items = mutableStateListOf<NativeButtonGroupItem>()

    fun register(key: Any) {
        if (items.none { it.key === key }) {
            items += NativeButtonGroupItem(key)
        }
    }

    fun unregister(key: Any) {
        items.removeAll { it.key === key }
    }

    fun update(key: Any, type: NativeButtonGroupCollapseType, ghost: Boolean) {
        val index = items.indexOfFirst { it.key === key }
        if (index >= 0) {
            val item = items[index]
            // Only a real change writes a new copy, so repeated identical updates cause no state
            // write.
            if (item.type != type || item.ghost != ghost) {
                items[index] = item.copy(type = type, ghost = ghost)
            }
        }
    }

    fun indexOf(key: Any): Int = items.indexOfFirst { it.key === key }

    fun previousOf(key: Any): NativeButtonGroupItem? {
        val index = indexOf(key)
        // Index 0 and an unknown key (-1) both give null.
        return if (index > 0) items[index - 1] else null
    }

    val count: Int
        get() = items.size
}
