package xyz.valmevex.compose.nativeui.components

// Maps a lazy list index to the content type of the item at that index.
internal class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    /**
     * An index outside items throws IndexOutOfBoundsException before contentType is called.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
