/*
 * Exposes the icon catalogue parsed from a tab-separated manifest, falling back to generated
 * manifest lines when reading yields none. Every accessor goes through registry(), which loads
 * through a cache keyed by a value derived from the manifest path, so repeated lookups reuse one
 * parsed registry.
 */
package xyz.valmevex.compose.nativexicons

object NativeXIcons {
    private const val ManifestPath = "xicons/manifest.tsv"

    val all: List<NativeXIconRef>
        get() = registry().all

    val packs: List<String>
        get() = registry().packs

    fun get(key: String): NativeXIconRef? = registry().byKey[key]

    internal fun configureInstallRoot(root: Any?) {
        nativeXIconsConfigureInstallRoot(root)
        // Clearing after the root changes makes the next access reparse the manifest instead of
        // returning old entries.
        NativeXIconsRegistryCache.clear()
    }

    private fun registry(): NativeXIconRegistry {
        val cacheKey = nativeXIconsManifestCacheKey(ManifestPath)
        return NativeXIconsRegistryCache.getOrLoad(cacheKey) {
            // Each manifest line is pack<TAB>name<TAB>resourcePath; malformed lines are skipped.
            val refs =
                nativeXIconsReadManifestLines(ManifestPath)
                    .ifEmpty { nativeXIconsGeneratedManifestLines }
                    .mapNotNull { line ->
                    val parts = line.trimStart('\uFEFF').split('\t')
                    // A line needs exactly three fields; a name containing a tab splits into four,
                    // and the line is dropped.
                    if (parts.size != 3) return@mapNotNull null
                    NativeXIconRef(parts[0], parts[1], parts[2])
                    }
            NativeXIconRegistry(cacheKey = cacheKey, all = refs)
        }
    }
}
