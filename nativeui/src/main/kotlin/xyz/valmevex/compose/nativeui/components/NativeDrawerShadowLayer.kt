package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * 阴影分层参数。
 */
internal data class NativeDrawerShadowLayer(
    /** 阴影 Y 偏移。 */
    val offsetY: Dp,

    /** 阴影模糊半径。 */
    val blurRadius: Dp,

    /** 阴影扩散。 */
    val spread: Dp,

    /** 颜色透明度系数。 */
    val alphaFactor: Float
)
