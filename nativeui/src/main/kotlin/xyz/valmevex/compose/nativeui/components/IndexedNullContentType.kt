package xyz.valmevex.compose.nativeui.components

private class IndexedNullContentType(
    private val items: List<NativeMentionOption>,
) : (Int) -> Any? {
    // The item is still looked up, but every item shares the null content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, just as in the key provider.
        items[index]
        return null
    }
}
