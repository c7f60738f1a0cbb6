package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * 评分元素尺寸。
 */
sealed interface NativeRateSize {
    /**
     * 小评分元素。
     *
     * @constructor 创建尺寸。
     */
    data object Small : NativeRateSize

    /**
     * 中评分元素。
     *
     * @constructor 创建尺寸。
     */
    data object Medium : NativeRateSize

    /**
     * 大评分元素。
     *
     * @constructor 创建尺寸。
     */
    data object Large : NativeRateSize
    /**
     * 自定义评分元素。
     *
     * @property size 元素尺寸。
     * @constructor 创建尺寸。
     */
    data class Custom(val size: Dp) : NativeRateSize
}
