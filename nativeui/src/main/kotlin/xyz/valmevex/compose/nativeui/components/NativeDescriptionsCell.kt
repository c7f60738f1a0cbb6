/*
 * Pairs an item with a cell kind and its own span value.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDescriptionsCell(
    val item: NativeDescriptionItem,
    val kind: NativeDescriptionsCellKind,
    val span: Int,
)
