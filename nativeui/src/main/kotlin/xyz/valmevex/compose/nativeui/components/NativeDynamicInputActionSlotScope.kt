/*
 * Gives an action slot its item's value and index, plus create, remove and move callbacks.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDynamicInputActionSlotScope(
    val value: Any?,
    val index: Int,
    val create: (Int) -> Unit,
    val remove: (Int) -> Unit,
    val move: (NativeDynamicInputMove, Int) -> Unit,
)
