package xyz.valmevex.compose.nativeui.components

// Default lazy list mapping that yields null for every item.
internal object DefaultItemKey : (Any?) -> Any? {

    /**
     * Returns null for every item, so this mapping never distinguishes items by key.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
