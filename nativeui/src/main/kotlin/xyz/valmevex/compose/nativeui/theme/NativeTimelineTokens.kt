package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Timeline-specific color and spacing tokens.
 */
@Immutable
data class NativeTimelineTokens(
    val defaultTone: NativeTimelineToneTokens,
    val successTone: NativeTimelineToneTokens,
    val errorTone: NativeTimelineToneTokens,
    val warningTone: NativeTimelineToneTokens,
    val infoTone: NativeTimelineToneTokens,
    val titleTextColor: Color,
    val contentTextColor: Color,
    val metaTextColor: Color,
    val lineColor: Color,
    val titleFontWeight: Int,
    val contentFontSize: TextUnit,
    val titleFontSizeMedium: TextUnit,
    val titleFontSizeLarge: TextUnit,
    val iconSizeMedium: Dp,
    val iconSizeLarge: Dp,
    val titleMarginTopMedium: Dp,
    val titleMarginTopLarge: Dp,
    val titleMarginBottom: Dp,
    val lineWidth: Dp,
    val timelineGap: Dp,
    val metaMarginTop: Dp,
    val itemMarginBottom: Dp,
    val horizontalItemPaddingEnd: Dp,
    val horizontalContentGap: Dp,
    val dashedInterval: Dp,
)
