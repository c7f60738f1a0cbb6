package xyz.valmevex.compose.nativeui.components

/**
 * Private to this file, so only code declared here can build or read it.
 */
private data class NativeMentionContext(
    val prefix: String,
    val pattern: String,
    val start: Int,
    val end: Int,
)
