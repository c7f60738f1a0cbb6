/*
 * Models the three kinds of menu row: a keyed group header, a wrapped option and a labelled create
 * entry.
 */
package xyz.valmevex.compose.nativeui.components

internal sealed interface NativeSelectMenuNode {
    data class Group(
        val key: String,
        val label: String,
    ) : NativeSelectMenuNode

    data class Option(
        val item: NativeSelectOption,
    ) : NativeSelectMenuNode

    data class Create(
        val label: String,
    ) : NativeSelectMenuNode
}
