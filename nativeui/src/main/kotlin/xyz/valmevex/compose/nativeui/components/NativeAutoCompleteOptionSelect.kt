/*
 * Zero-argument callback that passes the node's option item to onOptionSelect.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeAutoCompleteOptionSelect(
    private val onOptionSelect: (NativeAutoCompleteOption) -> Unit,
    private val node: NativeAutoCompleteMenuNode
) : () -> Unit {
    /**
     * node must be an Option. Any other node type makes the cast throw ClassCastException.
     */
    override fun invoke() = onOptionSelect((node as NativeAutoCompleteMenuNode.Option).item)
}
