/*
 * Entry point for this module's packaged resources. Raw byte reads and URIs resolve under one
 * fixed directory. The nested objects act as namespaces that per-kind extension properties, such
 * as Res.font.nativeui_main_regular, attach to.
 */
package xyz.valmevex.compose.nativeui.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/xyz.valmevex.compose.nativeui.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
    getResourceUri("composeResources/xyz.valmevex.compose.nativeui.generated.resources/" + path)

  object drawable

  object string

  object array

  object plurals

  object font
}
