/*
 * Pairs a message item with its phase, which starts at Visible.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeMessageNode(
    val item: NativeMessageItem,
    val phase: NativeMessagePhase = NativeMessagePhase.Visible
)
