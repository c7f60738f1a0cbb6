/*
 * Holds the node keys and options returned by the controller's checked and half-checked queries.
 */
package xyz.valmevex.compose.nativeui.components

public data class NativeTreeDataSnapshot(
   val keys: List<Any>,
   val options: List<NativeTreeOption>,
)
