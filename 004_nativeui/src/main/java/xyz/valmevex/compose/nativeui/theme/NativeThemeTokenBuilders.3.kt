package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// Builds the theme token sets for the back-to-top, float button, breadcrumb, anchor, avatar,
// divider, thing, descriptions and statistic components from a given palette.

internal fun buildBackTopTokens(palette: NativePalette) = NativeBackTopTokens(
    popoverColor = if (palette.isDark) Color(0xFF48484E) else palette.card,
    text = palette.text,
    description = palette.text,
    contentHoverColor = palette.primaryHover,
    contentActiveColor = palette.primaryPressed,
    44.dp,
    44.dp,
    22.dp,
    26.dp,
    14.sp,
    6.dp,
    8.dp,
    Color.Black.copy(alpha = 0.18f),
    Color.Black.copy(alpha = 0.24f),
    Color.Black.copy(alpha = 0.24f),
)

/**
 * Named arguments here come before positional ones. Kotlin allows that only while each named
 * argument sits in its own parameter position. Reordering them, or the unnamed sizes and shadows,
 * silently rebinds values of the same type. This holds for every builder in this file.
 */
internal fun buildFloatButtonTokens(palette: NativePalette) = NativeFloatButtonTokens(
    popoverColor = if (palette.isDark) Color(0xFF48484E) else palette.card,
    buttonContentHoverBg = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0x172E3338),
    buttonContentPressedBg = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0x212E3338),
    floatButtonBg = palette.primary,
    floatButtonHoverBg = palette.primaryHover,
    floatButtonPressedBg = palette.primaryPressed,
    floatButtonColor = palette.text,
    floatButtonIconColor = if (palette.isDark) palette.body else Color.White,
    floatButtonGroupBg = if (palette.isDark) Color(0xFF48484E) else palette.card,
    floatButtonGroupBorderColor = palette.border,
    4.dp,
    18.sp,
    12.sp,
    14.sp,
    40.dp,
    40.dp,
    4.dp,
    2.dp,
    2.dp,
    16.dp,
    8.dp,
    4.dp,
    6.dp,
    Color.Black.copy(alpha = if (palette.isDark) 0.12f else 0.16f),
    Color.Black.copy(alpha = if (palette.isDark) 0.18f else 0.24f),
    Color.Black.copy(alpha = if (palette.isDark) 0.18f else 0.24f),
)

/**
 * The hover and active backgrounds repeat the float button's values as separate literals. Changing
 * one builder leaves the other unchanged.
 */
internal fun buildBreadcrumbTokens(palette: NativePalette) = NativeBreadcrumbTokens(
    itemColor = palette.textMuted,
    lastItemColor = palette.text,
    separatorColor = palette.text,
    linkColor = palette.text,
    iconColor = palette.textMuted,
    linkHoverBg = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0x172E3338),
    linkActiveBg = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0x212E3338),
    14.sp,
    400,
    1.25f,
    3.dp,
    4.dp,
    8.dp,
    18.dp,
)

/**
 * linkActiveColor is primary at 15% alpha and is not composited. Its visible shade therefore
 * depends on whatever it is drawn over.
 */
internal fun buildAnchorTokens(palette: NativePalette) = NativeAnchorTokens(
    borderColor = if (palette.isDark) Color.White.copy(alpha = 0.12f) else palette.border,
    linkColor = palette.primary,
    linkActiveColor = palette.primary.copy(alpha = 0.15f),
    linkTitleColor = palette.textMuted,
    linkTitleHoverColor = palette.primaryHover,
    linkTitleActiveColor = palette.primaryPressed,
    inkBallColor = palette.primary,
    13.sp,
    1.5f,
    16.dp,
    16.dp,
    4.dp,
    3.dp,
    8.dp,
    2.dp,
    4.dp,
    6.5.dp,
    10.5.dp,
)

/**
 * In dark mode the background, group border and group popover all use the same translucent white,
 * so they blend with whatever lies behind them rather than staying a fixed shade.
 */
internal fun buildAvatarTokens(palette: NativePalette) = NativeAvatarTokens(
    bgColor = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFE0E0E6),
    groupBorderColor = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFE0E0E6),
    groupPopoverBg = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFE0E0E6),
    textColor = Color.White,
    groupSpace = palette.card,
    2.dp,
    3.dp,
    14.sp,
    28.dp,
    34.dp,
    40.dp,
    (-12).dp,
)

internal fun buildDividerTokens(palette: NativePalette) = NativeDividerTokens(
    borderColor = palette.border,
    textColor = palette.text,
    600,
    16.sp,
    1.dp,
    24.dp,
    24.dp,
    12.dp,
    28.dp,
    16.dp,
    8.dp,
)

internal fun buildThingTokens(palette: NativePalette) = NativeThingTokens(
    titleDescriptionFontColor = palette.textMuted,
    contentTitleFontColor = palette.text,
    600,
    14.sp,
    16.sp,
    12.dp,
    2.dp,
    4.dp,
    12.dp,
)

/**
 * In dark mode compositeOver blends 6% white onto the card ahead of time. Because the card is
 * opaque, rowBg comes out opaque too, so rows never show what lies beneath them.
 */
internal fun buildDescriptionsTokens(palette: NativePalette) = NativeDescriptionsTokens(
    titleColor = palette.text,
    labelColor = palette.text,
    contentColor = palette.text,
    rowBg = if (palette.isDark) Color.White.copy(alpha = 0.06f).compositeOver(palette.card) else palette.cardAlt,
    headerBg = palette.card,
    borderColor = palette.border,
    3.dp,
    600,
    400,
    14.sp,
    14.sp,
    15.sp,
    18.sp,
    1.6.em,
    16.dp,
    2.dp,
    8.dp,
    14.dp,
    0.dp,
    0.dp,
    0.dp,
    8.dp,
    12.dp,
    16.dp,
    8.dp,
    12.dp,
    12.dp,
    16.dp,
    16.dp,
    24.dp,
    1.dp,
)

internal fun buildStatisticTokens(palette: NativePalette) = NativeStatisticTokens(
    titleColor = palette.textDisabled,
    contentColor = palette.textMuted,
    sectionColor = palette.textMuted,
    unitColor = palette.textMuted,
    14.sp,
    24.sp,
    400,
    400,
    4.dp,
    4.dp,
    4.dp,
)
