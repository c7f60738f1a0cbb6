/*
 * Groups two selection flags with the list of paths to display.
 */
package xyz.valmevex.compose.nativeui.components

private data class NativeCascaderCompression(
    val allSelected: Boolean,
    val hasSelectable: Boolean,
    val display: List<NativeCascaderPath>
)
