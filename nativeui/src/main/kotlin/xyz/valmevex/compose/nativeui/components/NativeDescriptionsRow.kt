/*
 * Groups an ordered list of cells into one descriptions row.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDescriptionsRow(
    val cells: List<NativeDescriptionsCell>,
)
