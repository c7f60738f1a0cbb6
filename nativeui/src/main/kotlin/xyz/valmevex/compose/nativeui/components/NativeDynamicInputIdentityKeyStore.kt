/*
 * Maps values to string keys, keeping entries in a list that every method scans in order. getOrPut
 * reuses or creates a key, set overwrites or adds one, and retainAll prunes entries for values
 * that are gone.
 */
package xyz.valmevex.compose.nativeui.components

// Keys are matched to values by reference identity, not by equals().
private class NativeDynamicInputIdentityKeyStore {
    private data class Entry(
        val value: Any,
        val key: String,
    )

    private val entries = mutableListOf<Entry>()

    fun getOrPut(value: Any, defaultValue: () -> String): String {
        entries.firstOrNull { it.value === value }?.let { return it.key }
        /**
         * defaultValue runs only when no entry matches, so a value keeps its first key across
         * calls.
         */
        val key = defaultValue()
        entries += Entry(value = value, key = key)
        return key
    }

    fun set(value: Any, key: String) {
        val index = entries.indexOfFirst { it.value === value }
        if (index >= 0) {
            entries[index] = Entry(value = value, key = key)
        } else {
            entries += Entry(value = value, key = key)
        }
    }

    fun retainAll(activeValues: List<Any>) {
        // Each entry scans activeValues, so the cost grows with both list sizes.
        entries.removeAll { entry ->
            activeValues.none { active -> active === entry.value }
        }
    }
}
