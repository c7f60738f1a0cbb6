package xyz.valmevex.compose.nativeui.components

/**
 * Common contract of menu nodes.
 */
sealed interface NativeMenuNode {
    /**
     * Sealed, so every node type must live in this package and module.
     */
    val key: Any
    val show: Boolean
}
