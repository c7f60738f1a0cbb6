/*
 * Adapts an item-based content type function to the index lookup that lazy lists use.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeCascaderItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<NativeCascaderPath>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
