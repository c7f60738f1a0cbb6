/*
 * Turns a key function that takes an index and an option into a key lookup by index over items.
 */
package xyz.valmevex.compose.nativeui.components

private class IndexedKeyProvider(
    private val key: (Int, NativeMentionOption) -> Any,
    private val items: List<NativeMentionOption>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
