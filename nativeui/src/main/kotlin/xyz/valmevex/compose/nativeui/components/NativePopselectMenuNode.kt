/*
 * Menu entries are either a selectable option or a group header with a key and label.
 */
package xyz.valmevex.compose.nativeui.components

internal sealed interface NativePopselectMenuNode {
    data class Option(val item: NativeSelectOption) : NativePopselectMenuNode
    data class Group(val key: String, val label: String) : NativePopselectMenuNode
}
