/*
 * Looks up emoji references in a tab-separated manifest, read from the configured install
 * directory when it holds the file and otherwise from the classpath. Each public lookup goes
 * through a registry cached under the manifest source's key. Setting a new install root clears
 * that cache and the SVG cache, so entries loaded from the old root are not served again.
 */
package xyz.valmevex.compose.nativetwemoji

import java.nio.file.Files
import java.nio.file.Path

object NativeTwemoji {
    val all: List<NativeTwemojiRef>
        get() = registry().all

    val packs: List<String>
        get() = registry().packs

    /**
     * Keys must match exactly; an unknown key yields null.
     */
    fun get(key: String): NativeTwemojiRef? = registry().byKey[key]

    /**
     * The key is the codepoint with a prefix added, so "1f914" is looked up as "twemoji:1f914".
     */
    fun codepoint(codepoint: String): NativeTwemojiRef? = get("twemoji:$codepoint")

    /**
     * Only these four codes map to fixed codepoints; any other code returns null without loading
     * the registry.
     */
    fun resultStatus(code: Int): NativeTwemojiRef? {
        val codepoint = when (code) {
            403 -> "1f91a"
            404 -> "1f914"
            418 -> "1f375"
            500 -> "1f635"
            else -> return null
        }
        return codepoint(codepoint)
    }

    internal fun configureInstallRoot(root: Path?) {
        NativeTwemojiSource.installRoot = root?.toAbsolutePath()?.normalize()
        NativeTwemojiRegistryCache.clear()
        NativeTwemojiSvgResourceCache.clear()
    }

    private fun registry(): NativeTwemojiRegistry {
        val source = resolveManifestSource()
        return NativeTwemojiRegistryCache.getOrLoad(source.cacheKey) {
            val all = source.reader().useLines { lines ->
                lines
                    // Each manifest line holds three tab-separated fields; other lines are skipped.
                    .mapNotNull { line ->
                        val parts = line.split('\t')
                        // A line with extra tabs splits into more than three parts and is dropped
                        // too.
                        if (parts.size != 3) {
                            null
                        } else {
                            NativeTwemojiRef(
                                parts[0],
                                parts[1],
                                parts[2],
                            )
                        }
                    }
                    .toList()
            }
            NativeTwemojiRegistry(source.cacheKey, all)
        }
    }

    private fun resolveManifestSource(): NativeTwemojiManifestSource {
        val installRoot = NativeTwemojiSource.installRoot
        if (installRoot != null) {
            val installedManifest = installRoot.resolve(ManifestPath)
            // If the root is set but lacks the manifest as a regular file, the classpath copy is
            // used instead.
            if (Files.isRegularFile(installedManifest)) {
                return NativeTwemojiManifestSource.FileSystem(installedManifest)
            }
        }
        return NativeTwemojiManifestSource.Classpath(ManifestPath)
    }

    private const val ManifestPath = "twemoji/manifest.tsv"
}
