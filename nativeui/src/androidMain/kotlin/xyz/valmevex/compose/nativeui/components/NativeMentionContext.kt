package xyz.valmevex.compose.nativeui.components

/** 起始标记、匹配串及其起止位置。 */
data class NativeMentionContext(
    val prefix: String,
    val pattern: String,
    val start: Int,
    val end: Int,
)
