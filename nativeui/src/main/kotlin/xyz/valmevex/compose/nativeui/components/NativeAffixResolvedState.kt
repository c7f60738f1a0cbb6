/*
 * Pairs the edge an affix settled on with its vertical offset.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAffixResolvedState(
    val edge: NativeAffixEdge,
    val offsetY: Float,
)
