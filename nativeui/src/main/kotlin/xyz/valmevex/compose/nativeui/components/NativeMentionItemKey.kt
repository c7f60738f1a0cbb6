/*
 * Builds each LazyColumn item key by passing the row index and its option to the supplied key
 * function.
 */
package xyz.valmevex.compose.nativeui.components

/** LazyColumn key lambda：按索引与候选项求 key。 */
internal class NativeMentionItemKey(
    private val key: (Int, NativeMentionOption) -> Any,
    private val items: List<NativeMentionOption>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
