package xyz.valmevex.compose.nativeui.components

/**
 * 滑条取值范围的上下界。
 */
public data class NativeSliderBounds(
    val min: Float,
    val max: Float,
)
