package xyz.valmevex.compose.nativetwemoji

/**
 * Progress report for a bootstrap phase; progress is optional, null by default.
 */
data class NativeTwemojiBootstrapProgress(
    val phase: String,
    val detail: String,
    val progress: Float? = null,
)
