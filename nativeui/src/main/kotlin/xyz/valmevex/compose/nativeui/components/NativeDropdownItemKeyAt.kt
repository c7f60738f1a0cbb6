/*
 * Turns a per-item key function into an index lookup over items; an out-of-range index throws.
 */
package xyz.valmevex.compose.nativeui.components

class NativeDropdownItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
