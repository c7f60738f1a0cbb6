/*
 * Function object that forwards an item and its close callback to requestClose when invoked.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeNotificationCloseAction(
    private val item: NativeNotificationItem,
    private val onClose: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        requestClose(item = item, onClose = onClose)
    }
}
