/*
 * Pairs a list of keys with a list of tree options.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeSelectDataSnapshot(
    val keys: List<Any>,
    val options: List<NativeTreeOption>,
)
