/*
 * Gives the mention LazyColumn a contentType of null for every row, so all rows share one type.
 */
package xyz.valmevex.compose.nativeui.components

/** LazyColumn contentType lambda：固定返 null。 */
internal class NativeMentionItemContentType(
    private val items: List<NativeMentionOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
