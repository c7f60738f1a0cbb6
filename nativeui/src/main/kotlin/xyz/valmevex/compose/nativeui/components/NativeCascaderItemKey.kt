/*
 * Maps a list index to its item's key through the given key function.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeCascaderItemKey(
    private val key: (Any?) -> Any,
    private val items: List<NativeCascaderPath>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
