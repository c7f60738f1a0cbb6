/*
 * Loads the Twemoji zip bundle on first use and serves single files from it by path. The first
 * bytes() call reads the bundle from compose resources, or from the classpath if that throws,
 * wraps it in NativeTwemojiStoredZipArchive and keeps it in archive for later calls; when neither
 * source gives bytes, null is returned and the next call tries again.
 */
package xyz.valmevex.compose.nativetwemoji

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import xyz.valmevex.compose.nativetwemoji.generated.resources.Res

internal object NativeTwemojiAndroidBundle {
    private var archive: NativeTwemojiStoredZipArchive? = null

    suspend fun bytes(path: String): ByteArray? {
        val zip =
            archive
                ?: readBundleBytes()?.let { bytes ->
                    NativeTwemojiStoredZipArchive(bytes).also { archive = it }
                }
                ?: return null
        return zip.read(path)
    }

    // Reads the bundle from compose resources, falling back to the classpath on failure.
    private suspend fun readBundleBytes(): ByteArray? =
        runCatching {
            Res.readBytes("files/twemoji/twemoji-bundle.zip")
        }.getOrElse {
            withContext(Dispatchers.IO) {
                // The classpath read runs on the IO dispatcher, and use closes the stream after
                // reading.
                openClasspathResource("files/twemoji/twemoji-bundle.zip")?.use(InputStream::readBytes)
            }
        }

    fun openClasspathResource(path: String): InputStream? {
        // ClassLoader resource names take no leading slash, so one is stripped before trying the
        // thread's context loader and then this library's loader.
        val normalized = path.trimStart('/')
        return Thread.currentThread().contextClassLoader?.getResourceAsStream(normalized)
            ?: NativeTwemoji::class.java.classLoader?.getResourceAsStream(normalized)
    }
}
