/*
 * Turns an (index, item) key function into a lookup by index alone.
 */
package xyz.valmevex.compose.nativeui.components

private class IndexedItemKey(
    private val items: List<Any?>,
    private val key: (Int, Any?) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
