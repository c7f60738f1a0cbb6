/*
 * Maps a list index to the key of the node at that position in nodes.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeAutoCompleteMenuItemKey(
    private val key: (NativeAutoCompleteMenuNode) -> Any,
    private val nodes: List<NativeAutoCompleteMenuNode>
) : (Int) -> Any {
    /**
     * Unlike the content type, the key is a non-null Any.
     */
    override fun invoke(index: Int): Any = key(nodes[index])
}
