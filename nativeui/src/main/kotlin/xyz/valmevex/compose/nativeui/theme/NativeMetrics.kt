package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * Shared native component metrics.
 */
@Immutable
public data class NativeMetrics(
    public val radiusTiny: Dp,
    public val radiusSmall: Dp,
    public val radiusMedium: Dp,
    public val radiusLarge: Dp,
    public val heightTiny: Dp,
    public val heightSmall: Dp,
    public val heightMedium: Dp,
    public val heightLarge: Dp,
)
