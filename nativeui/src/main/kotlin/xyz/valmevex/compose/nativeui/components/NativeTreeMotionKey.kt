/*
 * Pairs a parent key with a revision; data-class equality compares both.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeMotionKey(
    val parentKey: Any,
    val revision: Int
)
