/*
 * Bundles a match-active flag with matched, relevant and auto-expanded node key sets.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeMatchInfo(
   val active: Boolean,
   val matchedKeys: Set<Any>,
   val relevantKeys: Set<Any>,
   val autoExpandedKeys: Set<Any>,
)
