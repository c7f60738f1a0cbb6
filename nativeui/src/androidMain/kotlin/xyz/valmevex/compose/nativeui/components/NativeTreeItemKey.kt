/*
 * Turns a two-argument key function into an index-based key lookup over the render entries.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeTreeItemKey<Key : Any>(
    private val key: (Int, NativeTreeRenderEntry<Key>) -> Any,
    private val items: List<NativeTreeRenderEntry<Key>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
