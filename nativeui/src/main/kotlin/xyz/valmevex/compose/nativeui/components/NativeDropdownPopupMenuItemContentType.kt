/*
 * Maps an index to contentType(items[idx]); indices outside items throw.
 */
package xyz.valmevex.compose.nativeui.components

private class NativeDropdownPopupMenuItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(idx: Int): Any? {
        return contentType(items[idx])
    }
}
