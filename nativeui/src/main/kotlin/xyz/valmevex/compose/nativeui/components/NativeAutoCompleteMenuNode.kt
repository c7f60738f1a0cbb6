/*
 * Menu entries: a Group becomes a header row, and an Option wraps one selectable choice.
 */
package xyz.valmevex.compose.nativeui.components

internal sealed interface NativeAutoCompleteMenuNode {
    data class Group(
        val key: String,
        val label: String,
    ) : NativeAutoCompleteMenuNode

    data class Option(
        val item: NativeAutoCompleteOption,
    ) : NativeAutoCompleteMenuNode
}
