/*
 * Maps a list index to the content type that contentType computes for that item.
 */
package xyz.valmevex.compose.nativeui.components

class NativeCascaderItemsContentType6(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
