package xyz.valmevex.compose.nativetwemoji

object NativeTwemoji {
    private const val ManifestPath = "twemoji/manifest.tsv"

    /**
     * Returns all known emoji references.
     */
    fun getAll(): List<NativeTwemojiRef> = registry().all

    /**
     * Returns pack identifiers present in the registry.
     */
    fun getPacks(): List<String> = registry().packs

    /**
     * Returns the reference for a pack key, including the pack prefix.
     */
    fun get(key: String): NativeTwemojiRef? = registry().byKey[key]

    /**
     * Returns the Twemoji pack reference for a codepoint string.
     */
    fun codepoint(codepoint: String): NativeTwemojiRef? = get("twemoji:$codepoint")

    /**
     * Returns built-in status emoji for common HTTP status codes.
     */
    fun resultStatus(code: Int): NativeTwemojiRef? =
        when (code) {
            // Each code resolves through the "twemoji:" pack and is null when that codepoint is
            // missing.
            403 -> codepoint("1f91a")
            404 -> codepoint("1f914")
            418 -> codepoint("1f375")
            500 -> codepoint("1f635")
            else -> null
        }

    /**
     * Configures the install root and clears the cached registry.
     */
    internal fun configureInstallRoot(root: Any?) {
        // The root is configured before the cache is cleared, so the next registry load reads from
        // the new root.
        nativeTwemojiConfigureInstallRoot(root)
        // The registry is cleared even when the manifest cache key stays the same, so a reload
        // always follows.
        NativeTwemojiRegistryCache.clear()
    }

    private fun registry(): NativeTwemojiRegistry {
        // The key is recomputed on every call, and a different key makes the cache run the loader
        // again.
        val cacheKey = nativeTwemojiManifestCacheKey(ManifestPath)
        return NativeTwemojiRegistryCache.getOrLoad(cacheKey) {
            // Falls back to the generated manifest when no manifest file could be read.
            val manifestLines =
                nativeTwemojiReadManifestLines(ManifestPath).ifEmpty {
                    nativeTwemojiGeneratedManifestLines
                }
            NativeTwemojiRegistry(
                cacheKey = cacheKey,
                all =
                    manifestLines.mapNotNull { line ->
                        val parts = line.trimStart('\uFEFF').split('\t')
                        // Lines without exactly three tab-separated fields are dropped, including
                        // blank lines and lines whose alt text contains a tab.
                        if (parts.size != 3) {
                            return@mapNotNull null
                        }
                        NativeTwemojiRef(
                            pack = parts[0],
                            codePoints = parts[1],
                            alt = parts[2],
                        )
                    },
            )
        }
    }
}
