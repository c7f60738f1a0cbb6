/*
 * Holds one time column entry: its shown label, numeric value and disabled flag.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTimeColumnItem(
    val label: String,
    val value: Int,
    val disabled: Boolean,
)
