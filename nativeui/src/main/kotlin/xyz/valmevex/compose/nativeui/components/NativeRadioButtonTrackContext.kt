/*
 * Keeps radio items in a snapshot state list ordered by registration, so each item's index follows
 * the order it registered in, and composition that reads count, indexOf or itemAt updates when the
 * list changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.mutableStateListOf

internal class NativeRadioButtonTrackContext {
    private val items = mutableStateListOf<NativeRadioButtonTrackItem>()

    val count: Int
        get() = items.size

    /**
     * Returns false and keeps the existing entry if the key is already present.
     */
    fun register(item: NativeRadioButtonTrackItem): Boolean {
        if (items.none { it.key == item.key }) {
            items += item
            return true
        }
        return false
    }

    fun unregister(key: Any) {
        items.removeAll { it.key == key }
    }

    /**
     * Replaces in place, keeping the index; unknown keys are ignored.
     */
    fun update(item: NativeRadioButtonTrackItem) {
        val index = items.indexOfFirst { it.key == item.key }
        if (index >= 0) {
            items[index] = item
        }
    }

    fun indexOf(key: Any): Int = items.indexOfFirst { it.key == key }

    /**
     * Returns null for an index out of range.
     */
    fun itemAt(index: Int): NativeRadioButtonTrackItem? = items.getOrNull(index)
}
