/*
 * A callback that passes the bound item's value to onSelect each time it is invoked.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeTimeItemSelect(
    private val onSelect: (Int) -> Unit,
    private val item: NativeTimeColumnItem,
) : () -> Unit {
    override fun invoke() {
        onSelect(item.value)
    }
}
