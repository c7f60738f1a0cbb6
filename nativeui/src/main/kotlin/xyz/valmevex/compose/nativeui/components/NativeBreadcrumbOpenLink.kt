/*
 * Suspends while the desktop link call runs on the IO dispatcher, which keeps it off the calling
 * thread.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xyz.valmevex.compose.nativeui.core.NativeDesktopLinks

internal suspend fun openExternalLinkOnIo(href: String) {
    withContext(Dispatchers.IO) {
        NativeDesktopLinks.openExternalLink(href)
    }
}
