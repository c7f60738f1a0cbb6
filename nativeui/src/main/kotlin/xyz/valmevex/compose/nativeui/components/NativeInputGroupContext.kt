/*
 * Records keys in the order they registered, held in Compose snapshot state, so a key's index and
 * the total count follow registrations and removals.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.mutableStateListOf

internal class NativeInputGroupContext {
    private val itemKeys = mutableStateListOf<Any>()

    fun register(key: Any) {
        // Duplicates are judged by identity rather than equals, so two equal but distinct keys
        // both get a place.
        if (itemKeys.none { registered -> registered === key }) {
            itemKeys.add(key)
        }
    }

    fun unregister(key: Any) {
        itemKeys.removeAll { registered -> registered === key }
    }

    /**
     * Returns -1 when the key is not registered.
     */
    fun indexOf(key: Any): Int = itemKeys.indexOfFirst { registered -> registered === key }

    val count: Int
        get() = itemKeys.size
}
