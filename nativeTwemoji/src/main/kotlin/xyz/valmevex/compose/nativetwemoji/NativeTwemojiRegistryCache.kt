/*
 * Keeps one registry, tied to its cache key, and calls the loader only on a miss or when the key
 * changes.
 */
package xyz.valmevex.compose.nativetwemoji

internal object NativeTwemojiRegistryCache {
    @Volatile
    private var registry: NativeTwemojiRegistry? = null

    fun getOrLoad(cacheKey: String, loader: () -> NativeTwemojiRegistry): NativeTwemojiRegistry {
        registry?.takeIf { it.cacheKey == cacheKey }?.let { return it }
        synchronized(this) {
            // Checked again under the lock, so threads that waited reuse the registry just loaded.
            registry?.takeIf { it.cacheKey == cacheKey }?.let { return it }
            return loader().also { registry = it }
        }
    }

    fun clear() {
        registry = null
    }
}
