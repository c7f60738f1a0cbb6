/*
 * Turns a per-item content-type function into a lookup by index over items.
 */
package xyz.valmevex.compose.nativeui.components

public class NativeTimeColumnTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
