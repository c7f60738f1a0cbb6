package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * Pane size (start/first pane) as ratio or fixed size.
 *
 * ## Ratio
 * - `Ratio(0f)`: start pane collapsed (no space)
 * - `Ratio(0.5f)`: 50/50 split
 * - `Ratio(1f)`: start pane fills all available space
 *
 * ## Px
 * - `Px(value)` gives the start pane a fixed size (Dp).
 */
public sealed interface NativeSplitValue {
    /**
     * No range check happens here, so Ratio(1.5f) or a negative value constructs without error.
     */
    public data class Ratio(
        public val value: Float,
    ) : NativeSplitValue

    /**
     * Holds a Dp, not raw pixels. Handlers convert it through their Density.
     */
    public data class Px(
        public val value: Dp,
    ) : NativeSplitValue
}
