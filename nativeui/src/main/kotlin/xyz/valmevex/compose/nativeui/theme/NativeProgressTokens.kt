/*
 * Bundles the typography, rail, layout, circle, icon, per-state fill and icon colors, text colors
 * and gradient-endpoint values for line and circle progress styling into one value. No parameter
 * has a default, so each of the thirty-three tokens must be supplied when an instance is built.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * The annotation promises Compose that these properties never change after construction, so equal
 * instances let it skip recomposition. Being a data class, equality is structural, and copy can
 * override single tokens.
 */
@Immutable
data class NativeProgressTokens(
    // Typography
    val fontSize: TextUnit,
    val fontSizeCircle: TextUnit,
    val lineInsideFontSize: TextUnit,
    val fontWeightCircle: Int,

    // Rail (Track)
    val railColor: Color,
    val railHeight: Dp,
    val lineInsideHeight: Dp,
    val lineBorderRadius: Dp,
    val lineInsideBorderRadius: Dp,

    // Layout dimensions (line)
    val lineIndicatorGap: Dp,
    val lineInsideIndicatorPaddingHorizontal: Dp,
    val lineOuterTextWidth: Dp,
    val lineOuterTextPaddingStart: Dp,
    val lineOuterIconWidth: Dp,

    // Circle dimensions
    val circleSize: Dp,
    val multipleCircleSize: Dp,

    // Icon sizes
    val iconSizeCircle: Dp,
    val iconSizeLine: Dp,

    // State-specific icon colors
    val iconColor: Color,
    val iconColorInfo: Color,
    val iconColorSuccess: Color,
    val iconColorWarning: Color,
    val iconColorError: Color,

    // State-specific fill colors
    val fillColor: Color,
    val fillColorInfo: Color,
    val fillColorSuccess: Color,
    val fillColorWarning: Color,
    val fillColorError: Color,

    // Text colors
    val textColorCircle: Color,
    val textColorLineInner: Color,
    val textColorLineOuter: Color,

    // Processing gradient colors
    val lineProcessingFrom: Color,
    val lineProcessingTo: Color,
)
