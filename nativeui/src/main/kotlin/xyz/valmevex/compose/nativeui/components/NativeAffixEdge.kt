/*
 * Selects how the fixed position provider picks y: the top value, the bottom value, or zero.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeAffixEdge {
    None,
    Top,
    Bottom,
}
