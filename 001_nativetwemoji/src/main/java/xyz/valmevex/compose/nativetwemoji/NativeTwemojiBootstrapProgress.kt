package xyz.valmevex.compose.nativetwemoji

/**
 * Progress report for a bootstrap stage; fraction is optional, null by default.
 */
data class NativeTwemojiBootstrapProgress(
    val stage: String,
    val detail: String,
    val fraction: Float? = null,
)
