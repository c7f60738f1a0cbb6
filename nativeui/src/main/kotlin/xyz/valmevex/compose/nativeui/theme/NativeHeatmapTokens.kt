package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
public data class NativeHeatmapTokens(
    /** 热力图主文本颜色。 */
    val textColor: Color,
    /** 热力图边框颜色。 */
    val borderColor: Color,
    /** 无值单元格颜色。 */
    val minimumColor: Color,
    /** 有值单元格颜色分级。 */
    val activeColors: List<Color>,
    /** 加载态渐变起始色。 */
    val loadingColorStart: Color,
    /** 加载态渐变结束色。 */
    val loadingColorEnd: Color,
    /** 热力图字重。 */
    val fontWeight: Int,
    /** 小尺寸字号。 */
    val fontSizeSmall: TextUnit,
    /** 中尺寸字号。 */
    val fontSizeMedium: TextUnit,
    /** 大尺寸字号。 */
    val fontSizeLarge: TextUnit,
    /** 小尺寸单元格尺寸。 */
    val rectSizeSmall: Dp,
    /** 中尺寸单元格尺寸。 */
    val rectSizeMedium: Dp,
    /** 大尺寸单元格尺寸。 */
    val rectSizeLarge: Dp,
    /** 小尺寸圆角。 */
    val borderRadiusSmall: Dp,
    /** 中尺寸圆角。 */
    val borderRadiusMedium: Dp,
    /** 大尺寸圆角。 */
    val borderRadiusLarge: Dp,
    /** 小尺寸列间距。 */
    val xGapSmall: Dp,
    /** 中尺寸列间距。 */
    val xGapMedium: Dp,
    /** 大尺寸列间距。 */
    val xGapLarge: Dp,
    /** 小尺寸行间距。 */
    val yGapSmall: Dp,
    /** 中尺寸行间距。 */
    val yGapMedium: Dp,
    /** 大尺寸行间距。 */
    val yGapLarge: Dp,
    /** 周标签列宽。 */
    val weekLabelWidth: Dp,
    /** 周标签列右侧间距。 */
    val weekLabelPaddingEnd: Dp,
    /** 月标签区域高度。 */
    val monthLabelHeight: Dp,
    /** 月标签区域底部间距。 */
    val monthLabelPaddingBottom: Dp,
    /** 底部区域左边距。 */
    val footerMarginStart: Dp,
    /** 底部区域顶部间距。 */
    val footerMarginTop: Dp,
    /** indicator 与 label 的间距。 */
    val indicatorGap: Dp,
)
