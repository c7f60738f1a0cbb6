package xyz.valmevex.compose.nativeui.core

/**
 * Opens external links.
 * Implementations return `false` when the URI cannot be opened instead of
 * throwing.
 */
interface NativeExternalUriHandler {
    /**
     * Suspending, so an implementation can wait while launching the URI.
     */
    suspend fun open(uri: String): Boolean
}
