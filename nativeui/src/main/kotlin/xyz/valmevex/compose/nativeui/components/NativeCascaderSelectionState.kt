/*
 * Gives the check states a cascader option can show, including partial.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeCascaderSelectionState {
    Unchecked,
    Indeterminate,
    Checked,
}
