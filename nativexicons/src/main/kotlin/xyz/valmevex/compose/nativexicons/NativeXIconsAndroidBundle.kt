/*
 * Serves files from a zip bundle that is loaded once and then held for later reads. The bundle's
 * bytes come from the generated Res reader first, and from the classpath on the IO dispatcher if
 * that throws. When neither source yields bytes, bytes() returns null and nothing is held, so the
 * next call tries again.
 */
package xyz.valmevex.compose.nativexicons

import java.io.InputStream
import kotlin.io.readBytes
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xyz.valmevex.compose.nativexicons.generated.resources.Res

internal object NativeXIconsAndroidBundle {
    private var archive: NativeXIconsStoredZipArchive? = null

    suspend fun bytes(path: String): ByteArray? {
        archive?.let { return it.read(path) }
        val zip = readBundleBytes() ?: return null
        val archive = NativeXIconsStoredZipArchive(zip)
        this.archive = archive
        return archive.read(path)
    }

    private suspend fun readBundleBytes(): ByteArray? {
        return runCatching { Res.readBytes("files/xicons/xicons-bundle.zip") }
            .getOrElse {
                withContext(Dispatchers.IO) {
                    openClasspathResource("files/xicons/xicons-bundle.zip")?.use { it.readBytes() }
                }
            }
    }

    private fun openClasspathResource(path: String): InputStream? {
        val resourcePath = path.trimStart('/')
        // The leading slash is removed because ClassLoader lookups take paths without one; the
        // context loader is tried before NativeXIcons' own loader.
        return Thread.currentThread().contextClassLoader
            ?.getResourceAsStream(resourcePath)
            ?: NativeXIcons::class.java.classLoader?.getResourceAsStream(resourcePath)
    }
}
