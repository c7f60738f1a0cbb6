/*
 * Zero-argument callback that reports its fixed key to onPendingChange.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeAutoCompleteOptionPendingChange(
    private val onPendingChange: (String?) -> Unit,
    private val key: String
) : () -> Unit {
    /**
     * The callback accepts null, but this call always passes the non-null key.
     */
    override fun invoke() = onPendingChange(key)
}
