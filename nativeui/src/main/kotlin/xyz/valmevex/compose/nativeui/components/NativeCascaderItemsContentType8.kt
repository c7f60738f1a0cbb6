package xyz.valmevex.compose.nativeui.components

/**
 * 按索引取出 items 中的元素，再交给 contentType lambda 计算 contentType。
 */
class NativeCascaderItemsContentType8(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
