/*
 * These builders derive result, progress, alert and heatmap tokens from a NativePalette.
 * buildSemanticTokens then assembles every component's tokens into one NativeSemanticTokens by
 * passing the same palette to each builder. The builders defined here read only the palette and
 * return new records, so rebuilding after a palette change is just another call to
 * buildSemanticTokens. The private tag helper maps a single tone colour and a set of alphas onto
 * nativeTagToneTokens.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Title text uses fixed per-theme colours instead of palette.text. lineHeight is given in em, so
 * it scales with each size's font. Each size step sets the title, body and icon together; medium,
 * for example, gives a 32.sp title, 14.sp body and 80.dp icon.
 */
fun buildResultTokens(palette: NativePalette): NativeResultTokens = NativeResultTokens(
    textColor = palette.text,
    titleTextColor = if (palette.isDark) Color(0xFFE5EAF3) else Color(0xFF1F2225),
    titleFontWeight = 500,
    lineHeight = 1.6.em,
    iconColorInfo = palette.info,
    iconColorSuccess = palette.success,
    iconColorWarning = palette.warning,
    iconColorError = palette.error,
    titleFontSizeSmall = 26.sp,
    titleFontSizeMedium = 32.sp,
    titleFontSizeLarge = 40.sp,
    titleFontSizeHuge = 48.sp,
    fontSizeSmall = 14.sp,
    fontSizeMedium = 14.sp,
    fontSizeLarge = 15.sp,
    fontSizeHuge = 16.sp,
    iconSizeSmall = 64.dp,
    iconSizeMedium = 80.dp,
    iconSizeLarge = 100.dp,
    iconSizeHuge = 125.dp,
    titleMarginTop = 16.dp,
    descriptionMarginTop = 4.dp,
    contentMarginTop = 24.dp,
    footerMarginTop = 24.dp,
)

/**
 * The default icon and fill fall back to palette.info, matching the info variant. Text inside the
 * line is black in dark mode and white in light mode. The processing animation colours run from
 * white at alpha 0.3 to white at 0.5 in both themes.
 */
fun buildProgressTokens(palette: NativePalette): NativeProgressTokens = NativeProgressTokens(
    fontSize = 14.sp,
    fontSizeCircle = 28.sp,
    lineInsideFontSize = 12.sp,
    fontWeightCircle = 400,
    railColor = if (palette.isDark) Color.White.copy(alpha = 0.16f) else Color(0xFFE0E0E6),
    railHeight = 8.dp,
    lineInsideHeight = 16.dp,
    lineBorderRadius = 5.dp,
    lineInsideBorderRadius = 10.dp,
    lineIndicatorGap = 14.dp,
    lineInsideIndicatorPaddingHorizontal = 14.dp,
    lineOuterTextWidth = 40.dp,
    lineOuterTextPaddingStart = 4.dp,
    lineOuterIconWidth = 30.dp,
    circleSize = 120.dp,
    multipleCircleSize = 200.dp,
    iconSizeCircle = 36.dp,
    iconSizeLine = 18.dp,
    iconColor = palette.info,
    iconColorInfo = palette.info,
    iconColorSuccess = palette.success,
    iconColorWarning = palette.warning,
    iconColorError = palette.error,
    fillColor = palette.info,
    fillColorInfo = palette.info,
    fillColorSuccess = palette.success,
    fillColorWarning = palette.warning,
    fillColorError = palette.error,
    textColorCircle = palette.textMuted,
    textColorLineInner = if (palette.isDark) Color.Black else Color.White,
    textColorLineOuter = palette.textMuted,
    lineProcessingFrom = Color.White.copy(alpha = 0.3f),
    lineProcessingTo = Color.White.copy(alpha = 0.5f),
)

/**
 * The two alphas are computed once and captured by the local tone function, so every coloured
 * variant uses the same background alpha.
 */
fun buildAlertTokens(palette: NativePalette): NativeAlertTokens {
    val bgAlpha = if (palette.isDark) 0.25f else 0.08f
    val borderAlpha = if (palette.isDark) 0.35f else 0.25f

    // The background alpha comes from the enclosing bgAlpha, while the border alpha is passed in
    // so a caller can override it. For example, in light mode info gets a background of info at
    // 0.08 and a border at 0.25. Warning passes 0.33 in light mode and 0.35 in dark mode, which
    // happens to equal borderAlpha in dark mode.
    fun tone(color: Color, border: Float): NativeAlertToneTokens = NativeAlertToneTokens(
        color = color.copy(alpha = bgAlpha),
        borderColor = color.copy(alpha = border),
        iconColor = color,
        titleTextColor = palette.text,
        contentTextColor = palette.textMuted,
        closeIconColor = palette.textMuted,
        closeIconColorHover = palette.text,
        closeIconColorPressed = palette.text,
        closeColorHover = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f),
        closeColorPressed = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f),
    )

    // The default tone is written out rather than built with tone, because its fill and icon are
    // neutral palette roles (cardPressed or a fixed light colour, and textMuted) rather than a
    // tinted accent.
    return NativeAlertTokens(
        defaultTone = NativeAlertToneTokens(
            color = if (palette.isDark) palette.cardPressed else Color(0xFFF3F3F5),
            borderColor = palette.border,
            iconColor = palette.textMuted,
            titleTextColor = palette.text,
            contentTextColor = palette.textMuted,
            closeIconColor = palette.textMuted,
            closeIconColorHover = palette.text,
            closeIconColorPressed = palette.text,
            closeColorHover = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f),
            closeColorPressed = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f),
        ),
        infoTone = tone(palette.info, borderAlpha),
        successTone = tone(palette.success, borderAlpha),
        warningTone = tone(palette.warning, if (palette.isDark) 0.35f else 0.33f),
        errorTone = tone(palette.error, borderAlpha),
        fontSize = 14.sp,
        lineHeight = 1.6.em,
        titleFontSize = 16.sp,
        titleLineHeight = 19.sp,
        titleFontWeight = 600,
        borderRadius = 3.dp,
        padding = 13.dp,
        titleContentGap = 9.dp,
        iconSize = 24.dp,
        iconMarginStart = 12.dp,
        iconMarginTop = 11.dp,
        iconMarginEnd = 8.dp,
        closeSize = 20.dp,
        closeIconSize = 16.dp,
        closeMarginTop = 13.dp,
        closeMarginEnd = 14.dp,
    )
}

/**
 * minimumColor is kept separate from activeColors, and activeColors holds exactly four fixed
 * colours in each theme. Font sizes are 12.sp at every size step; only the cell size and gaps
 * grow.
 */
fun buildHeatmapTokens(palette: NativePalette): NativeHeatmapTokens = NativeHeatmapTokens(
    textColor = palette.textMuted,
    borderColor = palette.border,
    minimumColor = if (palette.isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFF3F3F5),
    activeColors = if (palette.isDark) {
        // The four dark-mode colours are listed as fixed values rather than derived from the
        // palette.
        listOf(Color(0xFF0D4429), Color(0xFF006D32), Color(0xFF26A641), Color(0xFF39D353))
    } else {
        listOf(Color(0xFF9BE9A8), Color(0xFF40C463), Color(0xFF30A14E), Color(0xFF216E39))
    },
    loadingColorStart = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.06f),
    loadingColorEnd = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color.Black.copy(alpha = 0.12f),
    fontWeight = 400,
    fontSizeSmall = 12.sp,
    fontSizeMedium = 12.sp,
    fontSizeLarge = 12.sp,
    rectSizeSmall = 10.dp,
    rectSizeMedium = 11.dp,
    rectSizeLarge = 12.dp,
    borderRadiusSmall = 2.dp,
    borderRadiusMedium = 2.dp,
    borderRadiusLarge = 2.dp,
    xGapSmall = 2.dp,
    xGapMedium = 3.dp,
    xGapLarge = 3.dp,
    yGapSmall = 2.dp,
    yGapMedium = 3.dp,
    yGapLarge = 3.dp,
    weekLabelWidth = 27.dp,
    weekLabelPaddingEnd = 4.dp,
    monthLabelHeight = 15.dp,
    monthLabelPaddingBottom = 8.dp,
    footerMarginStart = 17.dp,
    footerMarginTop = 8.dp,
    indicatorGap = 4.dp,
)

/**
 * Every component field is filled by its own builder with the same palette, so all tokens agree on
 * isDark and on the palette roles. Switching themes means calling this again with the other
 * palette.
 */
fun buildSemanticTokens(palette: NativePalette): NativeSemanticTokens = NativeSemanticTokens(
    button = buildButtonTokens(palette),
    input = buildInputTokens(palette),
    select = buildSelectTokens(palette),
    tag = buildTagTokens(palette),
    dropdown = buildDropdownTokens(palette),
    menu = buildMenuTokens(palette),
    switch = buildSwitchTokens(palette),
    slider = buildSliderTokens(palette),
    checkbox = buildCheckboxTokens(palette),
    radio = buildRadioTokens(palette),
    rate = buildRateTokens(palette),
    tabs = buildTabsTokens(palette),
    message = buildMessageTokens(palette),
    notification = buildNotificationTokens(palette),
    dialog = buildDialogTokens(palette),
    modal = buildModalTokens(palette),
    drawer = buildDrawerTokens(palette),
    popover = buildPopoverTokens(palette),
    popconfirm = buildPopconfirmTokens(palette),
    tooltip = buildTooltipTokens(palette),
    split = buildSplitTokens(palette),
    tree = buildTreeTokens(palette),
    transfer = buildTransferTokens(palette),
    upload = buildUploadTokens(palette),
    scrollbar = buildScrollbarTokens(palette),
    card = buildCardTokens(palette),
    skeleton = buildSkeletonTokens(palette),
    carousel = buildCarouselTokens(palette),
    gradientText = buildGradientTextTokens(palette),
    highlight = buildHighlightTokens(palette),
    pageHeader = buildPageHeaderTokens(palette),
    watermark = buildWatermarkTokens(palette),
    backTop = buildBackTopTokens(palette),
    floatButton = buildFloatButtonTokens(palette),
    breadcrumb = buildBreadcrumbTokens(palette),
    anchor = buildAnchorTokens(palette),
    avatar = buildAvatarTokens(palette),
    divider = buildDividerTokens(palette),
    thing = buildThingTokens(palette),
    descriptions = buildDescriptionsTokens(palette),
    statistic = buildStatisticTokens(palette),
    timeline = buildTimelineTokens(palette),
    steps = buildStepsTokens(palette),
    loadingBar = buildLoadingBarTokens(palette),
    code = buildCodeTokens(palette),
    log = buildLogTokens(palette),
    qrCode = buildQRCodeTokens(palette),
    calendar = buildCalendarTokens(palette),
    pagination = buildPaginationTokens(palette),
    table = buildTableTokens(palette),
    dataTable = buildDataTableTokens(palette),
    collapse = buildCollapseTokens(palette),
    list = buildListTokens(palette),
    badge = buildBadgeTokens(palette),
    result = buildResultTokens(palette),
    progress = buildProgressTokens(palette),
    alert = buildAlertTokens(palette),
    typography = buildTypographyTokens(palette),
    heatmap = buildHeatmapTokens(palette),
)

// Tag tokens for one tone; each alpha tints the tone colour, bordered tags stay transparent in dark mode.
private fun buildTagTokensTyped(
    palette: NativePalette,
    tone: Color,
    colorAlpha: Float,
    colorBorderedAlpha: Float,
    borderAlpha: Float,
    closeColorHoverAlpha: Float = 0.12f,
    closeColorPressedAlpha: Float = 0.18f,
    closeIconColor: Color = tone,
): NativeTagTypeTokens {
    // Arguments map by position onto nativeTagToneTokens: fill, bordered fill, border, text, three
    // close-icon states, and two close backgrounds. All three close-icon states take
    // closeIconColor. For example, colorAlpha 0.16 in dark mode gives the tone at alpha 0.16, with
    // a Transparent bordered fill.
    return nativeTagToneTokens(
        tone.copy(alpha = colorAlpha),
        if (palette.isDark) Color.Transparent else tone.copy(alpha = colorBorderedAlpha),
        tone.copy(alpha = borderAlpha),
        tone,
        closeIconColor,
        closeIconColor,
        closeIconColor,
        tone.copy(alpha = closeColorHoverAlpha),
        tone.copy(alpha = closeColorPressedAlpha),
    )
}
