/*
 * Wraps a NativeTreeOption with its tree position (parent key, depth, child records, sibling and
 * ancestor last-child flags) and reads key, label and flags from the option.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeNodeRecord(
    val option: NativeTreeOption,
    val parentKey: Any?,
    val level: Int,
    val children: List<NativeTreeNodeRecord>,
    val ancestorLastFlags: List<Boolean>,
    val isFirstChild: Boolean,
    val isLastChild: Boolean
) {
    val key: Any get() = option.key
    val label: String get() = option.label
    val disabled: Boolean get() = option.disabled
    val checkboxDisabled: Boolean get() = option.checkboxDisabled
    /**
     * An explicit isLeaf on the option wins. Only when it is null does a node without child
     * records count as a leaf.
     */
    val isLeaf: Boolean get() = option.isLeaf ?: children.isEmpty()
}
