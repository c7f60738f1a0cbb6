/*
 * Check states for a tree node, declared in ordinal order Unchecked, Indeterminate, Checked.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeTreeSelectSelectionState {
    Unchecked,
    Indeterminate,
    Checked,
}
