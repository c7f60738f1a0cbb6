/*
 * Builds the expand and collapse callback for one option, keeping the expanded child in the shared
 * expandedChildKey.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class NativeDropdownExpandedChildToggle(
    private val option: NativeDropdownOption,
    private val expandedChildKey: MutableState<Any?>,
) : (Boolean) -> Unit {
    override fun invoke(next: Boolean) {
        expandedChildKey.value = if (next) {
            option.key
        } else {
            // Collapsing clears the key only when this option holds it, so a false from another
            // row leaves the expanded sibling open.
            if (expandedChildKey.value == option.key) null else expandedChildKey.value
        }
    }
}
