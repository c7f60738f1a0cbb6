package xyz.valmevex.compose.nativeui.core

/**
 * Private to this file, so only code in this file can build or read it.
 */
private data class NativeDeferredCommitPending<T>(
    val value: T,
)
