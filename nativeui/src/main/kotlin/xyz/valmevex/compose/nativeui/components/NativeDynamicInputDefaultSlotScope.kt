/*
 * Gives a default slot its item's value and index, plus an update callback.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDynamicInputDefaultSlotScope(
    val value: Any?,
    val index: Int,
    val update: (Any?) -> Unit,
)
