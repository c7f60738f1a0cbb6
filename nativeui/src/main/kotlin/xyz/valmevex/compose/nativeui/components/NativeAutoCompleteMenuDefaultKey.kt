package xyz.valmevex.compose.nativeui.components

// Default content type for menu items: every item reports no content type.
internal object NativeAutoCompleteMenuDefaultKey : (NativeAutoCompleteMenuNode) -> Any? {
    override fun invoke(item: NativeAutoCompleteMenuNode): Any? = null
}
