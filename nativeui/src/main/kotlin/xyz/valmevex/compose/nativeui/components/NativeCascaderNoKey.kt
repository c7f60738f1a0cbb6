package xyz.valmevex.compose.nativeui.components

/** `items` 的 contentType 缺省 lambda：返回 null。 */
private object NativeCascaderNoKey : (Any?) -> Any? {
    /**
     * All items share the null type, so none are told apart by type.
     */
    override fun invoke(item: Any?): Any? = null
}
