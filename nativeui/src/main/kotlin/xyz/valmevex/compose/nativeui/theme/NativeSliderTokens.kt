package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Slider 组件设计令牌。
 *
 * 该 token 聚焦 Slider 轨道、填充、thumb、tooltip 和 marks 的视觉一致性。
 */
@Immutable
data class NativeSliderTokens(
    /** 轨道背景颜色（普通/hover/active）。 */
    val rail: NativeInteractionColors,
    /** 轨道禁用背景色。 */
    val railDisabled: Color,

    /** 填充颜色（普通/hover/active）。 */
    val fill: NativeInteractionColors,
    /** 填充禁用颜色。 */
    val fillDisabled: Color,

    /** 禁用态整体透明度。 */
    val disabledOpacity: Float,

    /** thumb 背景色。 */
    val thumbBackground: Color,
    /** thumb 边框颜色（普通/hover/active）。 */
    val thumbBorder: NativeInteractionColors,
    /** thumb 禁用背景色。 */
    val thumbDisabledBackground: Color,
    /** thumb 禁用边框色。 */
    val thumbDisabledBorder: Color,

    /** thumb focus ring 颜色。 */
    val focusRing: Color,

    /** tooltip 背景色。 */
    val tooltipBackground: Color,
    /** tooltip 边框。 */
    val tooltipBorder: Color,
    /** tooltip 文字。 */
    val tooltipText: Color,

    /** 未激活刻度标记颜色。 */
    val mark: Color,
    /** 已激活刻度标记颜色。 */
    val markActive: Color,
    /** 禁用刻度标记颜色。 */
    val markDisabled: Color,

    /** 未激活刻度文字颜色。 */
    val markText: Color,
    /** 已激活刻度文字颜色。 */
    val markTextActive: Color,
    /** 禁用刻度文字颜色。 */
    val markTextDisabled: Color,
)
