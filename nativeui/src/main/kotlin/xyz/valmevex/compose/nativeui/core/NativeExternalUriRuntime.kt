package xyz.valmevex.compose.nativeui.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NativeExternalUriRuntime {
    val defaultHandler: NativeExternalUriHandler =
        object : NativeExternalUriHandler {
            // Opens through the desktop browser, off the calling thread.
            override suspend fun open(uri: String): Boolean =
                withContext(Dispatchers.IO) { NativeDesktopLinks.openExternalLink(uri) }
        }
}
