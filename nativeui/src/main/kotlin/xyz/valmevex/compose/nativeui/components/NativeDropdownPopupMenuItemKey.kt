/*
 * Maps an index to key(items[idx]), giving each position its item's key.
 */
package xyz.valmevex.compose.nativeui.components

private class NativeDropdownPopupMenuItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(idx: Int): Any? {
        return key(items[idx])
    }
}
