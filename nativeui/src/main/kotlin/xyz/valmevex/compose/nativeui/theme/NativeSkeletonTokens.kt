package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Skeleton start/end colors, corner radius and per-size heights.
 */
@Immutable
public data class NativeSkeletonTokens internal constructor(
    val color: Color,
    val colorEnd: Color,
    val borderRadius: Dp,
    val heightSmall: Dp,
    val heightMedium: Dp,
    val heightLarge: Dp,
)
