package xyz.valmevex.compose.nativeui.components

/**
 * An index-based content type that returns null for every item.
 */
private class NoContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still reads the item so an out-of-range index fails here.
        items[index]
        return null
    }
}
