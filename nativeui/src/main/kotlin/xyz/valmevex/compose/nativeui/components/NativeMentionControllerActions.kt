package xyz.valmevex.compose.nativeui.components

/** 聚焦与失焦的 action。 */
data class NativeMentionControllerActions(
    val focus: () -> Unit,
    val blur: () -> Unit,
)
