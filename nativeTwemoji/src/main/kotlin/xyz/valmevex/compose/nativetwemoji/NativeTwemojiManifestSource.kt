package xyz.valmevex.compose.nativetwemoji

import java.io.BufferedReader
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * Where the manifest is read from: an installed file, or the bundled classpath copy.
 */
internal sealed class NativeTwemojiManifestSource {
    abstract val cacheKey: String

    abstract fun reader(): BufferedReader

    data class FileSystem(val path: Path) : NativeTwemojiManifestSource() {
        override val cacheKey: String
            get() = "file:$path"

        override fun reader(): BufferedReader = Files.newBufferedReader(path)
    }

    data class Classpath(val path: String) : NativeTwemojiManifestSource() {
        override val cacheKey: String
            get() = "classpath:$path"

        // A missing classpath manifest reads as empty, so the look-ups find nothing.
        override fun reader(): BufferedReader =
            (NativeTwemoji::class.java.classLoader.getResourceAsStream(path) ?: InputStream.nullInputStream())
                .bufferedReader()
    }
}
