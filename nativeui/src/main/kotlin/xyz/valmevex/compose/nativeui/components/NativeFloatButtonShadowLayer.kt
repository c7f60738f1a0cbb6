package xyz.valmevex.compose.nativeui.components

/**
 * 阴影层配置数据类
 * 
 * @param blurFactor blur 半径因子
 * @param alphaFactor 透明度因子
 */
internal data class NativeFloatButtonShadowLayer(
    val blurFactor: Float,
    val alphaFactor: Float,
)
