/*
 * Builds the per-component design tokens for timeline, steps, loading bar, code, log, QR code,
 * calendar, pagination and table from one NativePalette. Each builder depends only on its palette
 * argument. Colors are taken from palette roles and, where light and dark need different values,
 * chosen by branching on palette.isDark. Sizes, spacings and font weights are fixed constants.
 * Translucent overlays are flattened onto palette.card with compositeOver, so the stored token is
 * a single color rather than a layer. The builders share no state, so they can be called in any
 * order.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

fun buildTimelineTokens(palette: NativePalette): NativeTimelineTokens {
    // Passes the same color as both values of a tone, so each timeline tone is one palette color
    // throughout.
    fun tone(base: Color) = NativeTimelineToneTokens(base, base)

    // The default tone uses textDisabled, the same color later given to metaTextColor.
    val gray = tone(palette.textDisabled)
    val success = tone(palette.success)
    val error = tone(palette.error)
    val warning = tone(palette.warning)
    val info = tone(palette.info)
    // Both icon sizes are 14.dp, so size only changes title font and top margin; the large title
    // gets a negative 2.dp top margin.
    return NativeTimelineTokens(
        defaultTone = gray,
        successTone = success,
        errorTone = error,
        warningTone = warning,
        infoTone = info,
        titleTextColor = palette.text,
        contentTextColor = palette.textMuted,
        metaTextColor = palette.textDisabled,
        lineColor = palette.border,
        titleFontWeight = 600,
        contentFontSize = 14.sp,
        titleFontSizeMedium = 14.sp,
        titleFontSizeLarge = 16.sp,
        iconSizeMedium = 14.dp,
        iconSizeLarge = 14.dp,
        titleMarginTopMedium = 0.dp,
        titleMarginTopLarge = (-2).dp,
        titleMarginBottom = 6.dp,
        lineWidth = 2.dp,
        timelineGap = 12.dp,
        metaMarginTop = 6.dp,
        itemMarginBottom = 20.dp,
        horizontalItemPaddingEnd = 40.dp,
        horizontalContentGap = 12.dp,
        dashedInterval = 10.dp,
    )
}

fun buildStepsTokens(palette: NativePalette): NativeStepsTokens {
    // Arguments are stored under different names: circleBackground becomes indicatorTextColor,
    // circleBorder indicatorBorderColor, circleBorderTransparent indicatorColor, circleContent
    // splitorColor, titleColor headerTextColor and descriptionColor descriptionTextColor. The
    // callers below use the parameter names, so follow this mapping when changing a step color.
    fun status(
        circleBackground: Color,
        circleBorder: Color,
        circleBorderTransparent: Color,
        circleContent: Color,
        titleColor: Color,
        descriptionColor: Color,
    ) = NativeStepsStatusTokens(
        indicatorTextColor = circleBackground,
        indicatorBorderColor = circleBorder,
        indicatorColor = circleBorderTransparent,
        splitorColor = circleContent,
        headerTextColor = titleColor,
        descriptionTextColor = descriptionColor,
    )

    // Of the four statuses, only process passes a non-transparent circleBorderTransparent
    // (primary), and only process uses palette.card as circleBackground.
    val process = status(
        circleBackground = palette.card,
        circleBorder = palette.primary,
        circleBorderTransparent = palette.primary,
        circleContent = palette.textDisabled,
        titleColor = palette.text,
        descriptionColor = palette.textMuted,
    )
    // A finished step mutes its title and description to textDisabled while its indicator and
    // content stay primary.
    val finished = status(
        circleBackground = palette.primary,
        circleBorder = palette.primary,
        circleBorderTransparent = Color.Transparent,
        circleContent = palette.primary,
        titleColor = palette.textDisabled,
        descriptionColor = palette.textDisabled,
    )
    // Error keeps its content color at textDisabled but turns the indicator, title and description
    // to palette.error.
    val error = status(
        circleBackground = palette.error,
        circleBorder = palette.error,
        circleBorderTransparent = Color.Transparent,
        circleContent = palette.textDisabled,
        titleColor = palette.error,
        descriptionColor = palette.error,
    )
    // Every color of a waiting step is textDisabled except the transparent
    // circleBorderTransparent.
    val wait = status(
        circleBackground = palette.textDisabled,
        circleBorder = palette.textDisabled,
        circleBorderTransparent = Color.Transparent,
        circleContent = palette.textDisabled,
        titleColor = palette.textDisabled,
        descriptionColor = palette.textDisabled,
    )
    return NativeStepsTokens(
        process = process,
        finish = finished,
        error = error,
        wait = wait,
        stepHeaderFontWeight = 600,
        stepHeaderFontSizeSmall = 14.sp,
        stepHeaderFontSizeMedium = 16.sp,
        indicatorIndexFontSizeSmall = 14.sp,
        indicatorIndexFontSizeMedium = 16.sp,
        indicatorSizeSmall = 22.dp,
        indicatorSizeMedium = 28.dp,
        indicatorIconSizeSmall = 14.dp,
        indicatorIconSizeMedium = 18.dp,
        indicatorBorderWidth = 1.dp,
        splitorWidth = 1.dp,
        splitorMarginHorizontal = 12.dp,
        contentMarginLeft = 9.dp,
        descriptionMarginTop = 12.dp,
        verticalDescriptionMarginTop = 8.dp,
        verticalItemMarginBottom = 16.dp,
        verticalSplitorOvershoot = 8.dp,
        descriptionFontSize = 14.sp,
        descriptionLineHeight = 22.sp,
    )
}

fun buildLoadingBarTokens(palette: NativePalette): NativeLoadingBarTokens {
    // In dark mode the error bar ignores palette.error and always uses pure Color.Red; the light
    // mode uses the palette's error role.
    val error = if (palette.isDark) Color.Red else palette.error
    return NativeLoadingBarTokens(
        loadingColor = palette.primary,
        errorColor = error,
        height = 2.dp,
    )
}

/**
 * The two branches share fontSize and fontWeightStrong. The dark branch takes no color from the
 * palette, while the light branch takes only textColor and lineNumberTextColor from it; the mono
 * and hue colors are fixed in both branches.
 */
fun buildCodeTokens(palette: NativePalette): NativeCodeTokens =
    if (palette.isDark) {
        // Dark mode: fixed syntax colors
        NativeCodeTokens(
            textColor = Color(0xFFD4D4D8),
            fontSize = 14.sp,
            fontWeightStrong = 600,
            lineNumberTextColor = Color(0xFF7A7A82),
            mono3 = Color(0xFF8B949E),
            hue1 = Color(0xFF56B6C2),
            hue2 = Color(0xFF61AEEE),
            hue3 = Color(0xFFC678DD),
            hue4 = Color(0xFF98C379),
            hue5 = Color(0xFFE06C75),
            hue52 = Color(0xFFBE5046),
            hue6 = Color(0xFFD19A66),
            hue62 = Color(0xFFE6C07B),
        )
    } else {
        // Light mode: text colors follow the palette
        NativeCodeTokens(
            textColor = palette.textMuted,
            fontSize = 14.sp,
            fontWeightStrong = 600,
            lineNumberTextColor = palette.textDisabled,
            mono3 = Color(0xFFA0A1A7),
            hue1 = Color(0xFF0184BB),
            hue2 = Color(0xFF4078F2),
            hue3 = Color(0xFFA626A4),
            hue4 = Color(0xFF50A14F),
            hue5 = Color(0xFFE45649),
            hue52 = Color(0xFFC91243),
            hue6 = Color(0xFF986801),
            hue62 = Color(0xFFC18401),
        )
    }

/**
 * In dark mode the loader sits on cardAlt with a transparent border, so its 1.dp border width
 * takes space but shows no color. In light mode it uses card with the palette border.
 */
fun buildLogTokens(palette: NativePalette): NativeLogTokens =
    NativeLogTokens(
        loaderFontSize = 14.sp,
        loaderTextColor = palette.textMuted,
        loaderColor = if (palette.isDark) palette.cardAlt else palette.card,
        loaderBorderColor = if (palette.isDark) Color.Transparent else palette.border,
        loaderBorderWidth = 1.dp,
        loaderHeight = 34.dp,
        loadingColor = palette.primary,
    )

/**
 * Only a corner radius is set, the same 3.dp used by the calendar, pagination and table tokens.
 */
fun buildQRCodeTokens(palette: NativePalette): NativeQRCodeTokens =
    NativeQRCodeTokens(
        borderRadius = 3.dp,
    )

fun buildCalendarTokens(palette: NativePalette): NativeCalendarTokens {
    // A translucent overlay that lightens the card in dark mode and darkens it in light mode. It
    // is used only through compositeOver below.
    val hoverOverlay = if (palette.isDark) Color.White.copy(alpha = 0.1f) else Color.Black.copy(alpha = 0.04f)
    // lineHeight is relative to fontSize: 14.sp × 1.6 gives 22.4.sp. cellColorHover flattens the
    // overlay onto the card; for example, black at alpha 0.04 over a white card gives each channel
    // 1 × 0.96 = 0.96.
    return NativeCalendarTokens(
        textColor = palette.text,
        titleTextColor = palette.text,
        dayTextColor = palette.textDisabled,
        borderColor = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFE0E0E6),
        borderRadius = 3.dp,
        titleFontSize = 22.sp,
        titleFontWeight = 600,
        fontSize = 14.sp,
        lineHeight = 1.6.em,
        dateColorCurrent = palette.primary,
        dateTextColorCurrent = if (palette.isDark) Color(0xFF101014) else Color.White,
        cellColor = palette.card,
        cellColorHover = hoverOverlay.compositeOver(palette.card),
        barColor = palette.primary,
        height = 720.dp,
        headerPaddingBottom = 18.dp,
        cellPadding = 10.dp,
        selectedBarHeight = 3.dp,
    )
}

/**
 * Item backgrounds are transparent in every state except disabled, so the active item stands out
 * only by its primary text and border. The dark disabled background is not composited over the
 * card, so it stays translucent and blends with whatever lies behind.
 */
fun buildPaginationTokens(palette: NativePalette): NativePaginationTokens =
    NativePaginationTokens(
        itemTextColor = palette.textMuted,
        itemTextColorHover = palette.primaryHover,
        itemTextColorPressed = palette.primaryPressed,
        itemTextColorActive = palette.primary,
        itemTextColorDisabled = palette.textDisabled,
        itemColor = Color.Transparent,
        itemColorHover = Color.Transparent,
        itemColorPressed = Color.Transparent,
        itemColorActive = Color.Transparent,
        itemColorActiveHover = Color.Transparent,
        itemColorDisabled = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0xFFFAFAFC),
        itemBorderColor = Color.Transparent,
        itemBorderColorHover = Color.Transparent,
        itemBorderColorPressed = Color.Transparent,
        itemBorderColorActive = palette.primary,
        itemBorderColorDisabled = palette.border,
        buttonIconColor = palette.textMuted,
        buttonIconColorHover = palette.textMuted,
        buttonIconColorPressed = palette.textMuted,
        buttonColor = Color.Transparent,
        buttonColorHover = Color.Transparent,
        buttonColorPressed = Color.Transparent,
        buttonBorderColor = palette.border,
        buttonBorderColorHover = palette.border,
        buttonBorderColorPressed = palette.border,
        itemBorderRadius = 3.dp,
        itemSizeSmall = 24.dp,
        itemSizeMedium = 28.dp,
        itemSizeLarge = 34.dp,
        itemFontSizeSmall = 12.sp,
        itemFontSizeMedium = 14.sp,
        itemFontSizeLarge = 14.sp,
        itemPaddingHorizontal = 4.dp,
        itemMargin = 8.dp,
        buttonIconSizeSmall = 14.dp,
        buttonIconSizeMedium = 16.dp,
        buttonIconSizeLarge = 18.dp,
        inputWidth = 60.dp,
        selectWidth = 112.dp,
        jumperTextColor = palette.textMuted,
        jumperTextColorDisabled = palette.textDisabled,
    )

fun buildTableTokens(palette: NativePalette): NativeTableTokens {
    // In light mode the header and striped rows get the same color. In dark mode the header's 0.06
    // white overlay is stronger than the stripes' 0.04.
    val headerBg = if (palette.isDark) Color.White.copy(alpha = 0.06f) else Color(0xFFFAFAFC)
    val stripedBg = if (palette.isDark) Color.White.copy(alpha = 0.04f) else Color(0xFFFAFAFC)
    // Same expression as the calendar border, so the table and the calendar share one border color
    // for each mode.
    val borderColor = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFE0E0E6)
    // Both backgrounds are composited over palette.card, so they come out opaque whenever the card
    // is opaque. With lineHeight 1.6.em, the large 15.sp font gets 24.sp lines and the other sizes
    // 22.4.sp.
    return NativeTableTokens(
        borderColor = borderColor,
        borderRadius = 3.dp,
        tdColor = palette.card,
        tdColorStriped = stripedBg.compositeOver(palette.card),
        tdTextColor = palette.text,
        thColor = headerBg.compositeOver(palette.card),
        thTextColor = palette.text,
        thFontWeight = 600,
        fontSizeSmall = 14.sp,
        fontSizeMedium = 14.sp,
        fontSizeLarge = 15.sp,
        lineHeight = 1.6.em,
        thPaddingSmall = 6.dp,
        thPaddingMedium = 12.dp,
        thPaddingLarge = 12.dp,
        tdPaddingSmall = 6.dp,
        tdPaddingMedium = 12.dp,
        tdPaddingLarge = 12.dp,
    )
}
