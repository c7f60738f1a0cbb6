package xyz.valmevex.compose.nativeui.components

/**
 * Kind of pane size value accepted by [NativeSplit].
 *
 * - [Ratio]: [NativeSplitValue.Ratio]
 * - [Px]: [NativeSplitValue.Px]
 */
internal enum class NativeSplitValueKind {
    /**
     * Matches the NativeSplitValue variants one to one. Add a kind whenever a variant is added.
     */
    Ratio,
    Px,
}
