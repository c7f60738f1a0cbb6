/*
 * Names the parts of a pagination control that can be shown.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativePaginationDisplaySection {
    Pages,
    SizePicker,
    QuickJumper,
}
