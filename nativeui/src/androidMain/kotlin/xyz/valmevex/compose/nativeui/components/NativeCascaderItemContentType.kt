/*
 * Turns a per-item contentType function into an index-based one.
 */
package xyz.valmevex.compose.nativeui.components

/** 按索引从 [items] 取元素，再经 [contentType] 求槽类型。 */
private class NativeCascaderItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, as List.get does.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
