package xyz.valmevex.compose.nativeui.components

/** 按索引从 [items] 取元素，再经 [key] 求 key。 */
private class NativeCascaderItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, and keys given to lazy lists must be unique.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
