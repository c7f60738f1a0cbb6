/*
 * Loads SVG bytes by path and memoizes them per source. It reads from the install directory when
 * one is set, and falls back to classpath resources when none is set or the file is absent. The
 * cache key joins the normalized root, or "classpath", with the path, so changing the root never
 * returns bytes loaded from another root.
 */
package xyz.valmevex.compose.nativetwemoji

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

internal object NativeTwemojiSvgResourceCache {
    private val bytesByPath = ConcurrentHashMap<String, ByteArray>()

    fun bytes(path: String): ByteArray? {
        val installRoot = NativeTwemojiSource.installRoot?.toAbsolutePath()?.normalize()
        val cacheKey = "${installRoot?.toString() ?: "classpath"}|$path"
        // A null load is not cached, so it is retried on the next call. Concurrent misses may each
        // load.
        return bytesByPath[cacheKey] ?: loadBytes(path, installRoot)?.also {
            bytesByPath[cacheKey] = it
        }
    }

    fun clear() {
        bytesByPath.clear()
    }

    private fun loadBytes(path: String, installRoot: Path?): ByteArray? {
        if (installRoot != null) {
            val file = installRoot.resolve(path.removePrefix("/"))
            // A path that is not a regular file falls through to the classpath.
            if (Files.isRegularFile(file)) return Files.readAllBytes(file)
        }
        // The leading slash is removed because ClassLoader resource names are relative.
        val normalized = path.removePrefix("/")
        return NativeTwemoji::class.java.classLoader.getResourceAsStream(normalized)?.use { it.readBytes() }
    }
}
