package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Builds data table tokens from the palette. In dark mode, hover, stripe, header and sort fills
 * are translucent white flattened onto palette.card with compositeOver, so each fill is opaque and
 * layered fills never stack alpha. For example, a card channel of 24 under white at 0.06 gives 24
 * + 0.06 × 231 ≈ 38. In light mode the fills are fixed opaque colors, and compositeOver returns
 * them unchanged. The dark border and the column shadow stay translucent and blend with whatever
 * lies under them.
 */
internal fun buildDataTableTokens(palette: NativePalette): NativeDataTableTokens = NativeDataTableTokens(
    border = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFE0E0E6),
    borderWidth = 3.dp,
    headerBackground = if (palette.isDark) Color.White.copy(alpha = 0.06f).compositeOver(palette.card) else Color(0xFFFAFAFC),
    rowHover = if (palette.isDark) Color.White.copy(alpha = 0.1f).compositeOver(palette.card) else Color(0xFFF3F3F5),
    activeSortBackground = (if (palette.isDark) Color.White.copy(alpha = 0.06f) else Color(0xFFF8F8FA)).compositeOver(palette.card),
    headerText = palette.text,
    headerWeight = 500,
    headerTextColor = palette.textMuted,
    headerSortColor = palette.primary,
    cellBackground = palette.card,
    bodyHover = (if (palette.isDark) Color.White.copy(alpha = 0.09f) else Color(0xFFF3F3F5)).compositeOver(palette.card),
    stripedBackground = (if (palette.isDark) Color.White.copy(alpha = 0.04f) else Color(0xFFFAFAFC)).compositeOver(palette.card),
    bodyActiveSort = (if (palette.isDark) Color.White.copy(alpha = 0.06f) else Color(0xFFF8F8FA)).compositeOver(palette.card),
    cellText = palette.textMuted,
    headerBorder = if (palette.isDark) Color.White.copy(alpha = 0.06f).compositeOver(palette.card) else Color(0xFFFAFAFC),
    originColumnShadow = Color.Black.copy(alpha = if (palette.isDark) 0.36f else 0.18f),
    footerFontSize = 14.sp,
    toolbarFontSize = 14.sp,
    labelFontSize = 15.sp,
    lineHeight = 1.6.em,
    txtRadius = 8.dp,
    cellPaddingV = 12.dp,
    cellPaddingEnd = 12.dp,
    headerPaddingV = 8.dp,
    headerPaddingEnd = 12.dp,
    cellPaddingStart = 12.dp,
    stickyExtraActionsHeight = 38.dp,
    stickyExtraActionsRadius = 46.dp,
    stickyExpandSlotWidth = 50.dp,
    stickyExpandGap = 15.dp,
    stickyExpandActionWidth = 15.dp,
    stickyExpandActionRadius = 48.dp,
    stickyExpandActionFontSize = 12.dp,
    footerSearchWidth = 12.dp,
    borderRadius = 8.dp,
    focusRing = palette.primary,
    focusRingWidth = 18.dp,
    focusRingOpacity = if (palette.isDark) 0.38f else 0.5f,
)

/**
 * Builds collapse tokens. Every color is taken straight from the palette with no dark check, so
 * light and dark mode differ only through the palette itself.
 */
internal fun buildCollapseTokens(palette: NativePalette): NativeCollapseTokens = NativeCollapseTokens(
    headerText = palette.textMuted,
    headerHover = palette.border,
    headerActive = palette.text,
    headerDisabled = palette.textDisabled,
    iconColor = palette.textMuted,
    iconDisabled = palette.textDisabled,
    fontSize = 14.sp,
    contentFontSize = 14.sp,
    contentFontWeight = 400,
    headerPadding = 16.dp,
    headerPaddingV = 16.dp,
    headerPaddingH = 16.dp,
    contentPaddingV = 32.dp,
    contentPaddingH = 18.dp,
    contentGap = 4.dp,
)

/**
 * Builds list tokens. In dark mode the hover fill is flattened onto palette.card in the same way
 * as the table's fill, so it stays opaque.
 */
internal fun buildListTokens(palette: NativePalette): NativeListTokens = NativeListTokens(
    headerColor = palette.textMuted,
    bodyBg = palette.card,
    hoverBg = if (palette.isDark) Color.White.copy(alpha = 0.09f).compositeOver(palette.card) else Color(0xFFF3F3F5),
    splitColor = palette.border,
    gap = 3.dp,
    fontSize = 14.sp,
    borderRadius = 12.dp,
    primaryPadH = 20.dp,
    simplePadH = 12.dp,
    simplePadV = 20.dp,
    paginationPadH = 20.dp,
    splitBorderWidth = 1.dp,
)

/**
 * Builds typography tokens. The dark code background is left translucent, so it tints whatever
 * surface it sits on. The link underline is transparent at rest and takes palette.primary on
 * hover.
 */
internal fun buildTypographyTokens(palette: NativePalette): NativeTypographyTokens = NativeTypographyTokens(
    bodyText = palette.textMuted,
    headingText = palette.text,
    headingMutedText = palette.textMuted,
    headingDisabledText = palette.textDisabled,
    linkText = palette.primary,
    infoText = palette.info,
    successText = palette.success,
    warningText = palette.warning,
    errorText = palette.error,
    markedText = palette.textMuted,
    codeBackground = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0xFFF4F4F8),
    linkLineColor = Color.Transparent,
    linkLineThickness = 3.dp,
    linkLineColorHover = palette.primary,
    bodyFontSize = 14.sp,
    lineHeight = 1.6.em,
    marginBottom = 16.dp,
    paragraphMargin = 16.dp,
    titleColor = palette.text,
    titleFontWeight = 600,
    title1FontSize = 30.sp,
    title2FontSize = 22.sp,
    title3FontSize = 18.sp,
    title4FontSize = 16.sp,
    title5FontSize = 16.sp,
    title6FontSize = 16.sp,
    title1MarginTop = 28.dp,
    title1PaddingBottom = 28.dp,
    title2MarginTop = 28.dp,
    title2PaddingBottom = 28.dp,
    title3MarginTop = 28.dp,
    title3PaddingBottom = 28.dp,
    title4MarginTop = 20.dp,
    title4PaddingBottom = 20.dp,
    title5MarginTop = 20.dp,
    title5PaddingBottom = 18.dp,
    title6MarginTop = 18.dp,
    title6PaddingBottom = 18.dp,
    heading1Size = 16.dp,
    heading2Size = 16.dp,
    heading3Size = 12.dp,
    heading4Size = 12.dp,
    heading5Size = 12.dp,
    heading6Size = 12.dp,
    lineBorderRadius = 4.dp,
    subSuperMarginTopBottom = 4.dp,
    subSuperLineHeight = 3.dp,
    subSuperRelFontSize = 3.dp,
    codeRadius = 3.dp,
    markRadius = 3.dp,
    blockquoteText = palette.textMuted,
    blockquoteBorder = palette.border,
    blockquoteFontSize = 14.sp,
    blockquoteLineHeight = 1.6.em,
    listText = palette.textMuted,
    listFontSize = 14.sp,
    listLineHeight = 1.6.em,
    blockquoteBorderWidth = 4.dp,
    listIndent = 28.dp,
    textHoverBg = palette.border,
    codeFontWeight = 600,
)

/**
 * Builds badge tokens. A fontRadius of 9 is half the height of 18, which gives the badge fully
 * rounded ends.
 */
internal fun buildBadgeTokens(palette: NativePalette): NativeBadgeTokens = NativeBadgeTokens(
    default = palette.error,
    primary = palette.info,
    secondary = palette.success,
    success = palette.error,
    warning = palette.warning,
    error = Color.White,
    fontSize = 12.sp,
    height = 18.dp,
    fontPaddingH = 8.dp,
    dotSize = 6.dp,
    fontRadius = 9.dp,
    dotRadius = 4.5.dp,
)
