/*
 * Gives each render entry index a content type string that separates plain tree nodes from motion
 * rows.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeTreeItemType<Key : Any>(
    private val items: List<NativeTreeRenderEntry<Key>>,
) : (Int) -> String {
    override fun invoke(index: Int): String = when (items[index]) {
        is NativeTreeRenderEntry.Node -> "tree-node"
        is NativeTreeRenderEntry.Motion -> "tree-motion"
    }
}
