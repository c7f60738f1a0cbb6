/*
 * Keeps one registry; getOrLoad reuses it only while its cacheKey matches, otherwise reloads and
 * replaces it.
 */
package xyz.valmevex.compose.nativetwemoji

internal object NativeTwemojiRegistryCache {
    private var registry: NativeTwemojiRegistry? = null

    fun getOrLoad(cacheKey: String, loader: () -> NativeTwemojiRegistry): NativeTwemojiRegistry {
        registry
            ?.takeIf { it.cacheKey == cacheKey }
            ?.let { return it }

        return loader().also { registry = it }
    }

    fun clear() {
        registry = null
    }
}
