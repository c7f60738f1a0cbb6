/*
 * Binds one index to the pending-change callback and passes it on when invoked.
 */
package xyz.valmevex.compose.nativeui.components

private class PendingChangeAction(
    private val onPendingChange: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onPendingChange(index)
    }
}
