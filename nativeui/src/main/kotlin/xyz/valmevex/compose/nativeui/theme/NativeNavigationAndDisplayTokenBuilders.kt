/*
 * Each function is an expression body whose return type is inferred from the token constructor it
 * calls. Its colors come from the palette, either as they are, chosen on palette.isDark, or
 * composited over palette.card, and its sizes are constants. In dark mode the back-top and
 * float-button surfaces, including the float-button group, use the same raised literal
 * (0xFF48484E) as the dropdown and message surfaces; light mode uses palette.card. The back-top
 * borderRadius of 22 dp is half of its 44 dp width and height.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// Builds the theme token sets for the back-to-top, float button, breadcrumb, anchor, avatar,
// divider, thing, descriptions and statistic components from a given palette.

internal fun buildBackTopTokens(palette: NativePalette) = NativeBackTopTokens(
    color = if (palette.isDark) Color(0xFF48484E) else palette.card,
    textColor = palette.text,
    iconColor = palette.text,
    iconColorHover = palette.primaryHover,
    iconColorPressed = palette.primaryPressed,
    width = 44.dp,
    height = 44.dp,
    borderRadius = 22.dp,
    iconSize = 26.dp,
    fontSize = 14.sp,
    shadowBlur = 6.dp,
    shadowBlurHover = 8.dp,
    shadowColor = Color.Black.copy(alpha = 0.18f),
    shadowColorHover = Color.Black.copy(alpha = 0.24f),
    shadowColorPressed = Color.Black.copy(alpha = 0.24f),
)

/**
 * In dark mode the text on a primary button uses palette.body instead of white. The shadow alpha
 * is lower in dark mode than in light mode, and the hover and pressed shadows are equal, so
 * pressing changes only the fill.
 */
internal fun buildFloatButtonTokens(palette: NativePalette) = NativeFloatButtonTokens(
    color = if (palette.isDark) Color(0xFF48484E) else palette.card,
    colorHover = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0x172E3338),
    colorPressed = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0x212E3338),
    colorPrimary = palette.primary,
    colorPrimaryHover = palette.primaryHover,
    colorPrimaryPressed = palette.primaryPressed,
    textColor = palette.text,
    textColorPrimary = if (palette.isDark) palette.body else Color.White,
    groupColor = if (palette.isDark) Color(0xFF48484E) else palette.card,
    groupButtonBorderColor = palette.border,
    borderRadiusSquare = 4.dp,
    fontSize = 18.sp,
    descriptionFontSize = 12.sp,
    descriptionLineHeight = 14.sp,
    width = 40.dp,
    height = 40.dp,
    bodyPaddingHorizontal = 4.dp,
    bodyPaddingVertical = 2.dp,
    bodyGap = 2.dp,
    menuGap = 16.dp,
    menuHiddenOffset = 8.dp,
    shadowElevation = 4.dp,
    shadowElevationHover = 6.dp,
    shadowColor = Color.Black.copy(alpha = if (palette.isDark) 0.12f else 0.16f),
    shadowColorHover = Color.Black.copy(alpha = if (palette.isDark) 0.18f else 0.24f),
    shadowColorPressed = Color.Black.copy(alpha = if (palette.isDark) 0.18f else 0.24f),
)

/**
 * The hover, pressed and active text colors are all palette.text, so only resting items look
 * muted. The item background overlays use the same expressions as the float button's colorHover
 * and colorPressed.
 */
internal fun buildBreadcrumbTokens(palette: NativePalette) = NativeBreadcrumbTokens(
    itemTextColor = palette.textMuted,
    itemTextColorHover = palette.text,
    itemTextColorPressed = palette.text,
    itemTextColorActive = palette.text,
    separatorColor = palette.textMuted,
    itemColorHover = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0x172E3338),
    itemColorPressed = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0x212E3338),
    fontSize = 14.sp,
    fontWeightActive = 400,
    itemLineHeightRatio = 1.25f,
    itemBorderRadius = 3.dp,
    itemPadding = 4.dp,
    separatorMarginHorizontal = 8.dp,
    iconSize = 18.dp,
)

/**
 * The active link background is primary at alpha 0.15, while its text uses full primary. In dark
 * mode the rail is translucent white instead of palette.border.
 */
internal fun buildAnchorTokens(palette: NativePalette) = NativeAnchorTokens(
    railColor = if (palette.isDark) Color.White.copy(alpha = 0.12f) else palette.border,
    railColorActive = palette.primary,
    linkColor = palette.primary.copy(alpha = 0.15f),
    linkTextColor = palette.textMuted,
    linkTextColorHover = palette.primaryHover,
    linkTextColorPressed = palette.primaryPressed,
    linkTextColorActive = palette.primary,
    linkFontSize = 13.sp,
    linkLineHeightRatio = 1.5f,
    linkPaddingStart = 16.dp,
    titlePaddingEnd = 16.dp,
    railWidth = 4.dp,
    linkBorderRadius = 3.dp,
    blockPaddingHorizontal = 8.dp,
    blockPaddingVertical = 2.dp,
    blockItemGap = 4.dp,
    nestedItemGap = 6.5.dp,
    activeBackgroundRadius = 10.5.dp,
)

/**
 * color, colorModal and colorPopover are built by the same expression, so an avatar looks the same
 * in every container. borderColor is palette.card, so the 2 dp ring matches the card surface.
 * groupGap is negative.
 */
internal fun buildAvatarTokens(palette: NativePalette) = NativeAvatarTokens(
    color = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFE0E0E6),
    colorModal = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFE0E0E6),
    colorPopover = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFE0E0E6),
    textColor = Color.White,
    borderColor = palette.card,
    borderWidth = 2.dp,
    borderRadius = 3.dp,
    fontSize = 14.sp,
    heightSmall = 28.dp,
    heightMedium = 34.dp,
    heightLarge = 40.dp,
    groupGap = (-12).dp,
)

/**
 * Only color and textColor come from the palette; everything else stays the same in both modes.
 */
internal fun buildDividerTokens(palette: NativePalette) = NativeDividerTokens(
    color = palette.border,
    textColor = palette.text,
    fontWeight = 600,
    fontSize = 16.sp,
    lineWidth = 1.dp,
    horizontalMarginTop = 24.dp,
    horizontalMarginBottom = 24.dp,
    titleMarginHorizontal = 12.dp,
    titleSideLineWidth = 28.dp,
    verticalHeight = 16.dp,
    verticalMarginHorizontal = 8.dp,
)

/**
 * Titles use palette.text at weight 600, and body text uses textMuted. All spacings are fixed.
 */
internal fun buildThingTokens(palette: NativePalette) = NativeThingTokens(
    textColor = palette.textMuted,
    titleTextColor = palette.text,
    titleFontWeight = 600,
    fontSize = 14.sp,
    titleFontSize = 16.sp,
    avatarMarginEnd = 12.dp,
    avatarMarginTop = 2.dp,
    headerToDescriptionGap = 4.dp,
    sectionMarginTop = 12.dp,
)

/**
 * In dark mode thColor composites white at 0.06 over card, and in light mode it takes
 * palette.cardAlt directly. Unbordered padding is zero at every size. Bordered paddings and
 * content bottom paddings grow with size, for example 8/12, 12/16 and 16/24 dp
 * (vertical/horizontal) for small, medium and large.
 */
internal fun buildDescriptionsTokens(palette: NativePalette) = NativeDescriptionsTokens(
    titleTextColor = palette.text,
    thTextColor = palette.text,
    tdTextColor = palette.text,
    thColor = if (palette.isDark) Color.White.copy(alpha = 0.06f).compositeOver(palette.card) else palette.cardAlt,
    tdColor = palette.card,
    borderColor = palette.border,
    borderRadius = 3.dp,
    thFontWeight = 600,
    borderedThFontWeight = 400,
    fontSizeSmall = 14.sp,
    fontSizeMedium = 14.sp,
    fontSizeLarge = 15.sp,
    titleFontSize = 18.sp,
    lineHeight = 1.6.em,
    headerMarginBottom = 16.dp,
    separatorMarginStart = 2.dp,
    separatorMarginEnd = 8.dp,
    inlineLabelMarginEnd = 14.dp,
    paddingSmall = 0.dp,
    paddingMedium = 0.dp,
    paddingLarge = 0.dp,
    contentPaddingBottomSmall = 8.dp,
    contentPaddingBottomMedium = 12.dp,
    contentPaddingBottomLarge = 16.dp,
    borderedPaddingVerticalSmall = 8.dp,
    borderedPaddingHorizontalSmall = 12.dp,
    borderedPaddingVerticalMedium = 12.dp,
    borderedPaddingHorizontalMedium = 16.dp,
    borderedPaddingVerticalLarge = 16.dp,
    borderedPaddingHorizontalLarge = 24.dp,
    borderWidth = 1.dp,
)

/**
 * The label uses textDisabled, so it is dimmer than the value and its affixes, which use
 * textMuted. Both weights are 400.
 */
internal fun buildStatisticTokens(palette: NativePalette) = NativeStatisticTokens(
    labelTextColor = palette.textDisabled,
    valueTextColor = palette.textMuted,
    valuePrefixTextColor = palette.textMuted,
    valueSuffixTextColor = palette.textMuted,
    labelFontSize = 14.sp,
    valueFontSize = 24.sp,
    labelFontWeight = 400,
    valueFontWeight = 400,
    valueMarginTop = 4.dp,
    prefixMarginEnd = 4.dp,
    suffixMarginStart = 4.dp,
)
