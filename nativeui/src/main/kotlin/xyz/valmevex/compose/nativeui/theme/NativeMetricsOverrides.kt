package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * 圆角与高度尺寸 token override。每个字段独立可选,为 null 表示未设置。
 */
@Immutable
data class NativeMetricsOverrides(
    val radiusTiny: Dp? = null,
    val radiusSmall: Dp? = null,
    val radiusMedium: Dp? = null,
    val radiusLarge: Dp? = null,
    val heightTiny: Dp? = null,
    val heightSmall: Dp? = null,
    val heightMedium: Dp? = null,
    val heightLarge: Dp? = null,
)
