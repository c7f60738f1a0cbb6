package xyz.valmevex.compose.nativeui.components

/**
 * Divider node.
 */
data class NativeMenuDividerOption(
    override val key: Any,
    override val show: Boolean = true,
) : NativeMenuNode
