/*
 * Reads the bytes of a bundled file by prefixing the path with this package's compose resources
 * directory; suspends while reading.
 */
package xyz.valmevex.compose.nativexicons.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/xyz.valmevex.compose.nativexicons.generated.resources/" + path)
}
