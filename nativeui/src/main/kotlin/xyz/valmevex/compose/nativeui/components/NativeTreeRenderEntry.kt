/*
 * Entries of a rendered tree list, each holding either a visible node or a motion.
 */
package xyz.valmevex.compose.nativeui.components

internal sealed interface NativeTreeRenderEntry {
    data class Node(val item: NativeTreeVisibleNode) : NativeTreeRenderEntry
    data class Motion(val motion: NativeTreeMotion) : NativeTreeRenderEntry
}
