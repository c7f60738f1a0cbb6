/*
 * Each builder turns a NativePalette into a token object of colors together with fixed sizes,
 * paddings, font sizes, line heights and numeric font weights that never depend on the palette.
 * Many dark-mode tints are made by compositing translucent white over palette.card with
 * compositeOver, which gives an opaque color that does not depend on what is drawn behind it. The
 * builders keep no state and can be called in any order.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * compositeOver blends the translucent color over card into an opaque result, so a dark hovered
 * cell is white at 0.09 blended onto card. The header and body sorting colors use the same
 * expression, so a sorted column's header and cells match. In light mode the composited literals
 * are opaque, and compositing an opaque color over anything returns that color unchanged.
 * lineHeight is given in em, so it scales with the font size chosen for each table size.
 */
internal fun buildDataTableTokens(palette: NativePalette): NativeDataTableTokens = NativeDataTableTokens(
    borderColor = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFE0E0E6),
    borderRadius = 3.dp,
    thColor = if (palette.isDark) Color.White.copy(alpha = 0.06f).compositeOver(palette.card) else Color(0xFFFAFAFC),
    thColorHover = if (palette.isDark) Color.White.copy(alpha = 0.1f).compositeOver(palette.card) else Color(0xFFF3F3F5),
    thColorSorting = (if (palette.isDark) Color.White.copy(alpha = 0.06f) else Color(0xFFF8F8FA)).compositeOver(palette.card),
    thTextColor = palette.text,
    thFontWeight = 500,
    thIconColor = palette.textMuted,
    thIconColorActive = palette.primary,
    tdColor = palette.card,
    tdColorHover = (if (palette.isDark) Color.White.copy(alpha = 0.09f) else Color(0xFFF3F3F5)).compositeOver(palette.card),
    tdColorStriped = (if (palette.isDark) Color.White.copy(alpha = 0.04f) else Color(0xFFFAFAFC)).compositeOver(palette.card),
    tdColorSorting = (if (palette.isDark) Color.White.copy(alpha = 0.06f) else Color(0xFFF8F8FA)).compositeOver(palette.card),
    tdTextColor = palette.textMuted,
    summaryColor = if (palette.isDark) Color.White.copy(alpha = 0.06f).compositeOver(palette.card) else Color(0xFFFAFAFC),
    fixedColumnShadow = Color.Black.copy(alpha = if (palette.isDark) 0.36f else 0.18f),
    fontSizeSmall = 14.sp,
    fontSizeMedium = 14.sp,
    fontSizeLarge = 15.sp,
    lineHeight = 1.6.em,
    thPaddingSmall = 8.dp,
    thPaddingMedium = 12.dp,
    thPaddingLarge = 12.dp,
    tdPaddingSmall = 8.dp,
    tdPaddingMedium = 12.dp,
    tdPaddingLarge = 12.dp,
    rowHeightSmall = 38.dp,
    rowHeightMedium = 46.dp,
    rowHeightLarge = 50.dp,
    sorterSize = 15.dp,
    filterSize = 15.dp,
    emptyPadding = 48.dp,
    paginationMarginTop = 12.dp,
    actionPaddingHorizontal = 12.dp,
    actionPaddingVertical = 8.dp,
    loadingColor = palette.primary,
    loadingSize = 18.dp,
    opacityLoading = if (palette.isDark) 0.38f else 0.5f,
)

/**
 * Only the colors come from the palette. The item, title and content spacings are all 16 dp, and
 * nested panels are indented by 32 dp.
 */
internal fun buildCollapseTokens(palette: NativePalette): NativeCollapseTokens = NativeCollapseTokens(
    textColor = palette.textMuted,
    dividerColor = palette.border,
    titleTextColor = palette.text,
    titleTextColorDisabled = palette.textDisabled,
    arrowColor = palette.textMuted,
    arrowColorDisabled = palette.textDisabled,
    fontSize = 14.sp,
    titleFontSize = 14.sp,
    titleFontWeight = 400,
    itemMarginTop = 16.dp,
    titlePaddingTop = 16.dp,
    contentPaddingTop = 16.dp,
    nestedIndent = 32.dp,
    arrowSize = 18.dp,
    arrowGap = 4.dp,
)

/**
 * Only colorHover is composited, and only in dark mode. Light mode uses an opaque literal, so card
 * shows through on hover only in the dark blend.
 */
internal fun buildListTokens(palette: NativePalette): NativeListTokens = NativeListTokens(
    textColor = palette.textMuted,
    color = palette.card,
    colorHover = if (palette.isDark) Color.White.copy(alpha = 0.09f).compositeOver(palette.card) else Color(0xFFF3F3F5),
    borderColor = palette.border,
    borderRadius = 3.dp,
    fontSize = 14.sp,
    itemPaddingVertical = 12.dp,
    itemPaddingHorizontal = 20.dp,
    headerFooterPaddingVertical = 12.dp,
    prefixMarginEnd = 20.dp,
    suffixMarginStart = 20.dp,
    dividerWidth = 1.dp,
)

/**
 * Depth 1 to 3 map to text, textMuted and textDisabled. Heading levels 4 to 6 share a 16 sp size
 * and an 18 dp bottom margin, and every level uses a 28 dp top margin. Prefix widths and bar
 * widths step down after level 2 (16 dp to 12 dp) and after level 2 (4 dp to 3 dp). codeBorder is
 * transparent, so code spans are set apart only by codeBackground.
 */
internal fun buildTypographyTokens(palette: NativePalette): NativeTypographyTokens = NativeTypographyTokens(
    textColor = palette.textMuted,
    textColorDepth1 = palette.text,
    textColorDepth2 = palette.textMuted,
    textColorDepth3 = palette.textDisabled,
    textColorPrimary = palette.primary,
    textColorInfo = palette.info,
    textColorSuccess = palette.success,
    textColorWarning = palette.warning,
    textColorError = palette.error,
    codeTextColor = palette.textMuted,
    codeBackground = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0xFFF4F4F8),
    codeBorder = Color.Transparent,
    codeBorderRadius = 3.dp,
    linkTextColor = palette.primary,
    paragraphFontSize = 14.sp,
    paragraphLineHeight = 1.6.em,
    paragraphMarginTop = 16.dp,
    paragraphMarginBottom = 16.dp,
    headingTextColor = palette.text,
    headingFontWeight = 600,
    headingFontSize1 = 30.sp,
    headingFontSize2 = 22.sp,
    headingFontSize3 = 18.sp,
    headingFontSize4 = 16.sp,
    headingFontSize5 = 16.sp,
    headingFontSize6 = 16.sp,
    headingMarginTop1 = 28.dp,
    headingMarginTop2 = 28.dp,
    headingMarginTop3 = 28.dp,
    headingMarginTop4 = 28.dp,
    headingMarginTop5 = 28.dp,
    headingMarginTop6 = 28.dp,
    headingMarginBottom1 = 20.dp,
    headingMarginBottom2 = 20.dp,
    headingMarginBottom3 = 20.dp,
    headingMarginBottom4 = 18.dp,
    headingMarginBottom5 = 18.dp,
    headingMarginBottom6 = 18.dp,
    headingPrefixWidth1 = 16.dp,
    headingPrefixWidth2 = 16.dp,
    headingPrefixWidth3 = 12.dp,
    headingPrefixWidth4 = 12.dp,
    headingPrefixWidth5 = 12.dp,
    headingPrefixWidth6 = 12.dp,
    headingBarWidth1 = 4.dp,
    headingBarWidth2 = 4.dp,
    headingBarWidth3 = 3.dp,
    headingBarWidth4 = 3.dp,
    headingBarWidth5 = 3.dp,
    headingBarWidth6 = 3.dp,
    blockquoteTextColor = palette.textMuted,
    blockquotePrefixColor = palette.border,
    blockquoteFontSize = 14.sp,
    blockquoteLineHeight = 1.6.em,
    listTextColor = palette.textMuted,
    listFontSize = 14.sp,
    listLineHeight = 1.6.em,
    listItemMarginTop = 4.dp,
    listPaddingStart = 28.dp,
    hrColor = palette.border,
    strongFontWeight = 600,
)

/**
 * The default color is palette.error, the same as colorError. borderRadius is half of height (9 dp
 * of 18 dp), so a badge one line high has fully rounded ends.
 */
internal fun buildBadgeTokens(palette: NativePalette): NativeBadgeTokens = NativeBadgeTokens(
    color = palette.error,
    colorInfo = palette.info,
    colorSuccess = palette.success,
    colorError = palette.error,
    colorWarning = palette.warning,
    textColor = Color.White,
    fontSize = 12.sp,
    height = 18.dp,
    dotSize = 8.dp,
    paddingHorizontal = 6.dp,
    borderRadius = 9.dp,
    waveSpread = 4.5.dp,
)
