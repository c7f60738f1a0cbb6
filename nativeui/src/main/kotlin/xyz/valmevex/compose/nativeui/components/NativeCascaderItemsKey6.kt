/*
 * Maps a list index to the key that key computes for that item.
 */
package xyz.valmevex.compose.nativeui.components

class NativeCascaderItemsKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
