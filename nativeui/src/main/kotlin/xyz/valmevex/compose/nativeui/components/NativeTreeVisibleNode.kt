package xyz.valmevex.compose.nativeui.components

// ─── visibleNodes 计算 ───

internal data class NativeTreeVisibleNode(
    val node: NativeTreeNodeRecord,
    val highlight: Boolean,
)
