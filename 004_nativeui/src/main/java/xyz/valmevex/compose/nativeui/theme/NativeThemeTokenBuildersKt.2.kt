package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

fun buildTimelineTokens(palette: NativePalette): NativeTimelineTokens {
    // Both tone fields get the same colour, so changing one of them here also changes the other.
    fun tone(base: Color) = NativeTimelineToneTokens(base, base)

    // Gray takes textDisabled, so a gray timeline item looks the same as disabled text.
    val gray = tone(palette.textDisabled)
    val success = tone(palette.success)
    val error = tone(palette.error)
    val warning = tone(palette.warning)
    val info = tone(palette.info)
    return NativeTimelineTokens(
        gray = gray,
        success = success,
        error = error,
        warning = warning,
        info = info,
        contentColor = palette.text,
        labelColor = palette.textMuted,
        labelColorAbove45 = palette.textDisabled,
        lineColor = palette.border,
        contentFontWeight = 600,
        contentFontSize = 14.sp,
        timestampFontSize = 14.sp,
        dotFontSize = 16.sp,
        dotSize = 14.dp,
        dotIconSize = 14.dp,
        dotOffsetX = 0.dp,
        dotOffsetY = (-2).dp,
        lineVerticalPadding = 6.dp,
        lineWidth = 2.dp,
        itemSpacing = 12.dp,
        labelSpacing = 6.dp,
        contentStartPaddingSp = 20.dp,
        contentEndInset = 40.dp,
        timestampTopPadding = 12.dp,
        lineGapHalfGap = 10.dp,
    )
}

fun buildStepsTokens(palette: NativePalette): NativeStepsTokens {
    fun status(
        circleBackground: Color,
        circleBorder: Color,
        circleBorderTransparent: Color,
        circleContent: Color,
        titleColor: Color,
        descriptionColor: Color,
    ) = NativeStepsStatusTokens(
        circleBackground = circleBackground,
        circleBorder = circleBorder,
        circleBorderTransparent = circleBorderTransparent,
        circleContent = circleContent,
        titleColor = titleColor,
        descriptionColor = descriptionColor,
    )

    // The process state is the only status whose circleBorderTransparent is not Transparent. Its
    // card background with a primary border sets the current step apart from the filled circles of
    // the other states.
    val process = status(
        circleBackground = palette.card,
        circleBorder = palette.primary,
        circleBorderTransparent = palette.primary,
        circleContent = palette.textDisabled,
        titleColor = palette.text,
        descriptionColor = palette.textMuted,
    )
    val finished = status(
        circleBackground = palette.primary,
        circleBorder = palette.primary,
        circleBorderTransparent = Color.Transparent,
        circleContent = palette.primary,
        titleColor = palette.textDisabled,
        descriptionColor = palette.textDisabled,
    )
    val error = status(
        circleBackground = palette.error,
        circleBorder = palette.error,
        circleBorderTransparent = Color.Transparent,
        circleContent = palette.textDisabled,
        titleColor = palette.error,
        descriptionColor = palette.error,
    )
    // Every colour of the wait state is textDisabled, so a pending step looks disabled in both
    // title and circle.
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
        finished = finished,
        error = error,
        wait = wait,
        titleFontWeight = 600,
        titleFontSize = 14.sp,
        iconFontSize = 16.sp,
        descriptionFontSize = 14.sp,
        stepIconFontSize = 16.sp,
        circleBoxSize = 22.dp,
        circleInnerBoxSize = 28.dp,
        plainIconBoxSize = 14.dp,
        horizontalConnectorWidth = 18.dp,
        circleBorderWidth = 1.dp,
        horizontalPillWidth = 1.dp,
        horizontalPillHeight = 12.dp,
        verticalPillWidth = 9.dp,
        verticalPillHeight = 12.dp,
        stackSpacing = 8.dp,
        verticalItemSpacing = 16.dp,
        verticalConnectorGap = 8.dp,
        smallLineHeight = 14.sp,
        largeLineHeight = 22.sp,
    )
}

fun buildLoadingBarTokens(palette: NativePalette): NativeLoadingBarTokens {
    // In dark mode the error bar uses Color.Red and ignores palette.error. In light mode it
    // follows the palette.
    val error = if (palette.isDark) Color.Red else palette.error
    return NativeLoadingBarTokens(
        barColor = palette.primary,
        errorColor = error,
        barHeight = 2.dp,
    )
}

/**
 * The dark branch uses fixed colours for every field, so palette changes have no effect on it. The
 * light branch takes inputColor and headerColor from the palette, and its syntax colours are
 * fixed.
 */
fun buildCodeTokens(palette: NativePalette): NativeCodeTokens =
    if (palette.isDark) {
        // Dark mode: fixed syntax colors
        NativeCodeTokens(
            inputColor = Color(0xFFD4D4D8),
            inputFontSize = 14.sp,
            inputFontWeight = 600,
            headerColor = Color(0xFF7A7A82),
            commentColor = Color(0xFF8B949E),
            operatorColor = Color(0xFF56B6C2),
            functionColor = Color(0xFF61AEEE),
            keywordColor = Color(0xFFC678DD),
            stringColor = Color(0xFF98C379),
            variableColor = Color(0xFFE06C75),
            tagColor = Color(0xFFBE5046),
            numberColor = Color(0xFFD19A66),
            classNameColor = Color(0xFFE6C07B),
        )
    } else {
        // Light mode: text colors follow the palette
        NativeCodeTokens(
            inputColor = palette.textMuted,
            inputFontSize = 14.sp,
            inputFontWeight = 600,
            headerColor = palette.textDisabled,
            commentColor = Color(0xFFA0A1A7),
            operatorColor = Color(0xFF0184BB),
            functionColor = Color(0xFF4078F2),
            keywordColor = Color(0xFFA626A4),
            stringColor = Color(0xFF50A14F),
            variableColor = Color(0xFFE45649),
            tagColor = Color(0xFFC91243),
            numberColor = Color(0xFF986801),
            classNameColor = Color(0xFFC18401),
        )
    }

/**
 * Only timestampColor, footer colours and downloadIconTint depend on the palette. The sizes are
 * the same in both modes.
 */
fun buildLogTokens(palette: NativePalette): NativeLogTokens =
    NativeLogTokens(
        timestampFontSize = 14.sp,
        timestampColor = palette.textMuted,
        footerBackground = if (palette.isDark) palette.cardAlt else palette.card,
        footerBorderColor = if (palette.isDark) Color.Transparent else palette.border,
        footerHeight = 1.dp,
        bottomButtonHeight = 34.dp,
        downloadIconTint = palette.primary,
    )

fun buildQRCodeTokens(palette: NativePalette): NativeQRCodeTokens =
    NativeQRCodeTokens(
        padding = 3.dp,
    )

fun buildCalendarTokens(palette: NativePalette): NativeCalendarTokens {
    // The overlay is blended onto the card here, so hoverBackground is already the final cell
    // colour and is not layered over the card again. In dark mode white at 0.1 alpha raises each
    // card channel toward white, for example 0.2 becomes 0.1 + 0.2 × 0.9 = 0.28. In light mode
    // black at 0.04 darkens it slightly.
    val hoverOverlay = if (palette.isDark) Color.White.copy(alpha = 0.1f) else Color.Black.copy(alpha = 0.04f)
    return NativeCalendarTokens(
        cellText = palette.text,
        dayHeaderText = palette.text,
        disabledText = palette.textDisabled,
        borderColor = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFE0E0E6),
        cellRadius = 3.dp,
        monthTitleFontSize = 22.sp,
        monthTitleFontWeight = 600,
        cellFontSize = 14.sp,
        cellSize = 1.6.em,
        selectedBackground = palette.primary,
        selectedText = if (palette.isDark) Color(0xFF101014) else Color.White,
        todayBackground = palette.card,
        hoverBackground = hoverOverlay.compositeOver(palette.card),
        todayText = palette.primary,
        maxPanelWidth = 720.dp,
        panelPadding = 18.dp,
        yearMonthItemGap = 10.dp,
        cellInnerRadius = 3.dp,
    )
}

fun buildPaginationTokens(palette: NativePalette): NativePaginationTokens =
    NativePaginationTokens(
        itemLinkBg = palette.textMuted,
        itemHoverBg = palette.primaryHover,
        itemActiveBg = palette.primaryPressed,
        itemActiveColor = palette.primary,
        itemDisabledColor = palette.textDisabled,
        itemInputBg = Color.Transparent,
        selectItemSelectedHoverBg = Color.Transparent,
        selectItemSelectedBg = Color.Transparent,
        selectItemSelectedActiveBg = Color.Transparent,
        selectItemDisabledBg = Color.Transparent,
        selectItemBgTransparent = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0xFFFAFAFC),
        selectLabelColor = Color.Transparent,
        selectPrivateLabelBg = Color.Transparent,
        selectEntryBackground = Color.Transparent,
        selectEntryColor = palette.primary,
        selectSelectionBorder = palette.border,
        selectDropdownCaretLeft = palette.textMuted,
        selectDropdownCaretRight = palette.textMuted,
        selectDropdownCaretNormal = palette.textMuted,
        quickLabelColor = Color.Transparent,
        quickBackground = Color.Transparent,
        quickBackgroundEntryColor = Color.Transparent,
        inputBorder = palette.border,
        inputFocusBorder = palette.border,
        inputCustomBorder = palette.border,
        spacing = 3.dp,
        itemSize = 24.dp,
        itemSizeSmall = 28.dp,
        itemSizeLarge = 34.dp,
        itemFontSize = 12.sp,
        itemFontSizeSmall = 14.sp,
        itemFontSizeLarge = 14.sp,
        itemTextSpacing = 4.dp,
        itemLinkSpacing = 8.dp,
        paginationStartSpacing = 14.dp,
        paginationEndSpacing = 16.dp,
        paginationPadding = 18.dp,
        minNormalizeWidth = 60.dp,
        quickJumperWidth = 112.dp,
        defaultElementColor = palette.textMuted,
        defaultDisabledElementColor = palette.textDisabled,
    )

fun buildTableTokens(palette: NativePalette): NativeTableTokens {
    // The dark-mode header and stripe colours are translucent white and are blended onto the card
    // below. The light-mode value is fully opaque, so compositeOver returns it unchanged whatever
    // the card colour is.
    val headerBg = if (palette.isDark) Color.White.copy(alpha = 0.06f) else Color(0xFFFAFAFC)
    val stripedBg = if (palette.isDark) Color.White.copy(alpha = 0.04f) else Color(0xFFFAFAFC)
    // Unlike the two colours above, this is not blended onto the card. In dark mode it keeps its
    // 0x24 alpha and shows whatever is drawn beneath the border.
    val borderColor = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFE0E0E6)
    return NativeTableTokens(
        borderColor = borderColor,
        cellRadius = 3.dp,
        rowBg = palette.card,
        rowStripedBg = stripedBg.compositeOver(palette.card),
        cellColor = palette.text,
        headerBorderColor = headerBg.compositeOver(palette.card),
        headerColor = palette.text,
        headerFontWeight = 600,
        headerFontSize = 14.sp,
        cellFontSize = 14.sp,
        cellFontSizeLg = 15.sp,
        titleLineHeightLg = 1.6.em,
        headerDropdownHeightSm = 6.dp,
        headerCellPadding = 12.dp,
        headerCellVerticalPaddingLg = 12.dp,
        headerCellVerticalPaddingSm = 6.dp,
        cellPadding = 12.dp,
        cellVerticalPaddingMd = 12.dp,
    )
}
