/*
 * Holds one date picker column entry: its key, label, state flags and click callback.
 */
package xyz.valmevex.compose.nativeui.components

private data class NativeDatePickerColumnItem(
    val key: String,
    val label: String,
    val selected: Boolean,
    val current: Boolean,
    val disabled: Boolean = false,
    val onClick: () -> Unit,
)
