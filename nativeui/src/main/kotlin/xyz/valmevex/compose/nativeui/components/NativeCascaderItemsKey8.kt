package xyz.valmevex.compose.nativeui.components

/**
 * 按索引取出 items 中的元素，再交给 key lambda 计算 key。
 */
class NativeCascaderItemsKey8(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
