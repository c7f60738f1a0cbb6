/*
 * Groups the key sets of fully checked and half-checked tree nodes.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeDerivedCheckState(
   val checkedKeys: Set<Any>,
   val indeterminateKeys: Set<Any>,
)
