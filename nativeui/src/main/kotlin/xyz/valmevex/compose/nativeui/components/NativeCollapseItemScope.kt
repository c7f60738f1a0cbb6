/*
 * Gives an item's slots read-only access to its name, expanded state and disabled flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeCollapseItemScope internal constructor(
    val name: Any,
    val expanded: Boolean,
    val disabled: Boolean,
) {
    /**
     * Always the opposite of expanded.
     */
    val collapsed: Boolean get() = !expanded
}
