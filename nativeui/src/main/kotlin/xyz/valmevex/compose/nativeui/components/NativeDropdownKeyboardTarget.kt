/*
 * One navigable option with its place in the tree: its key path from the root, its parent, its
 * siblings and its children.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDropdownKeyboardTarget(
    val key: Any,
    val option: NativeDropdownOption,
    val path: List<Any>,
    val parentKey: Any?,
    val siblingKeys: List<Any>,
    val childKeys: List<Any>,
    val hasVisibleChildren: Boolean,
)
