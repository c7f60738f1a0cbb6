/*
 * Maps a list index to a content type by applying contentType to the node at that index.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeAutoCompleteMenuItemContentType(
    private val contentType: (NativeAutoCompleteMenuNode) -> Any?,
    private val nodes: List<NativeAutoCompleteMenuNode>
) : (Int) -> Any? {
    /**
     * index must be a valid position in nodes.
     */
    override fun invoke(index: Int): Any? = contentType(nodes[index])
}
