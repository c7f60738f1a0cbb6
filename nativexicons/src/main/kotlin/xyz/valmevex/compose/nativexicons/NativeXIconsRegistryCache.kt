/*
 * Holds one icon registry and returns it while its cache key matches the request. A different key
 * runs the loader and replaces it, and clear forces the next call to reload.
 */
package xyz.valmevex.compose.nativexicons

internal object NativeXIconsRegistryCache {
    private var registry: NativeXIconRegistry? = null

    fun getOrLoad(
        cacheKey: String,
        loader: () -> NativeXIconRegistry,
    ): NativeXIconRegistry {
        val cached = registry
        if (cached != null && cached.cacheKey == cacheKey) {
            return cached
        }
        val loaded = loader()
        registry = loaded
        return loaded
    }

    fun clear() {
        registry = null
    }
}
