package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Status colours come straight from the palette. Only the 404 icon colour switches on isDark;
 * every size is fixed.
 */
fun buildResultTokens(palette: NativePalette): NativeResultTokens = NativeResultTokens(
    textColor = palette.text,
    icon404Color = if (palette.isDark) Color(0xFFE5EAF3) else Color(0xFF1F2225),
    icon404Weight = 500,
    icon404LineHeight = 1.6.em,
    stateInfoColor = palette.info,
    stateSuccessColor = palette.success,
    stateWarningColor = palette.warning,
    stateErrorColor = palette.error,
    fontSizeHugeText = 26.sp,
    fontSizeHugeTitle = 32.sp,
    fontSizeHugeDesc = 40.sp,
    fontSizeHugeIcon = 48.sp,
    fontSizeLargeText = 14.sp,
    fontSizeLargeTitle = 14.sp,
    fontSizeLargeDesc = 15.sp,
    fontSizeLargeIcon = 16.sp,
    sizeHugeLg = 64.dp,
    sizeHugeMd = 80.dp,
    sizeHugeSm = 100.dp,
    sizeLargeLg = 125.dp,
    sizeLargeMd = 16.dp,
    sizeLargeSm = 4.dp,
    sizeSmall = 24.dp,
    sizeDefault = 24.dp,
)

/**
 * Tone colours track the palette. The rail is translucent white in dark mode so the surface
 * beneath shows through.
 */
fun buildProgressTokens(palette: NativePalette): NativeProgressTokens = NativeProgressTokens(
    fontSize = 14.sp,
    circleFontSize = 28.sp,
    indicatorFontSize = 12.sp,
    circleIconFontWeight = 400,
    railColor = if (palette.isDark) Color.White.copy(alpha = 0.16f) else Color(0xFFE0E0E6),
    circleStrokeLinecap = 8.dp,
    circleTrailStrokeWidth = 16.dp,
    lineStrokeWidthSmall = 5.dp,
    lineStrokeWidthSmallText = 10.dp,
    lineStrokeWidthDefault = 14.dp,
    lineStrokeWidthDefaultText = 14.dp,
    lineStrokeWidthLarge = 40.dp,
    lineStrokeWidthLargeText = 4.dp,
    circleSizeSmall = 30.dp,
    circleSizeDefault = 120.dp,
    circleSizeLarge = 200.dp,
    circleWidthSmall = 36.dp,
    circleWidthDefault = 18.dp,
    defaultTone = palette.info,
    infoTone = palette.info,
    successTone = palette.success,
    warningTone = palette.warning,
    errorTone = palette.error,
    borderDefaultTone = palette.info,
    borderInfoTone = palette.info,
    borderSuccessTone = palette.success,
    borderWarningTone = palette.warning,
    borderErrorTone = palette.error,
    textColorDefaultTone = palette.textMuted,
    textColorInnerBorderDefaultTone = if (palette.isDark) Color.Black else Color.White,
    infotextColor = palette.textMuted,
    successtextColor = Color.White.copy(alpha = 0.3f),
    warningtextColor = Color.White.copy(alpha = 0.5f),
)

/**
 * Builds alert tokens for each tone. Toned backgrounds and borders are the tone colour at reduced
 * alpha, so they follow whatever palette colours are supplied.
 */
fun buildAlertTokens(palette: NativePalette): NativeAlertTokens {
    // Dark mode uses a stronger tint so the tone still shows against a dark surface. For example,
    // info fills at 25% alpha in dark mode and 8% in light mode.
    val bgAlpha = if (palette.isDark) 0.25f else 0.08f
    // This is the border alpha for info, success and error. Warning passes its own value below.
    val borderAlpha = if (palette.isDark) 0.35f else 0.25f

    // This local helper captures palette and bgAlpha, so every toned alert shares one background
    // alpha. Only the border alpha varies per call.
    fun tone(color: Color, border: Float): NativeAlertToneTokens = NativeAlertToneTokens(
        background = color.copy(alpha = bgAlpha),
        border = color.copy(alpha = border),
        fg = color,
        title = palette.text,
        description = palette.textMuted,
        icon = palette.textMuted,
        closeIcon = palette.text,
        actionFg = palette.text,
        actionHoverBg = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f),
        actionPressedBg = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f),
    )

    // The default tone is written out rather than built with tone(). Its background is an opaque
    // neutral, not a tinted tone colour, and its fg is muted text.
    return NativeAlertTokens(
        default = NativeAlertToneTokens(
            background = if (palette.isDark) palette.cardPressed else Color(0xFFF3F3F5),
            border = palette.border,
            fg = palette.textMuted,
            title = palette.text,
            description = palette.textMuted,
            icon = palette.textMuted,
            closeIcon = palette.text,
            actionFg = palette.text,
            actionHoverBg = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f),
            actionPressedBg = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f),
        ),
        info = tone(palette.info, borderAlpha),
        success = tone(palette.success, borderAlpha),
        warning = tone(palette.warning, if (palette.isDark) 0.35f else 0.33f),
        error = tone(palette.error, borderAlpha),
        fontSize = 14.sp,
        lineHeight = 1.6.em,
        marginBottom = 16.sp,
        withDescriptionIconSize = 19.sp,
        withDescriptionTitleFontWeight = 600,
        closeIconGap = 3.dp,
        iconGap = 13.dp,
        borderRadius = 9.dp,
        withDescriptionBorderRadius = 24.dp,
        titleMarginRight = 12.dp,
        descriptionMarginTop = 11.dp,
        actionGap = 8.dp,
        actionMarginTop = 20.dp,
        iconSize = 16.dp,
        withDescriptionIconSizeDp = 13.dp,
        closeSize = 14.dp,
    )
}

/**
 * Heatmap tokens. The empty-level background and control fills switch on isDark; sizes are the
 * same in both modes.
 */
fun buildHeatmapTokens(palette: NativePalette): NativeHeatmapTokens = NativeHeatmapTokens(
    labelColor = palette.textMuted,
    cellBorderColor = palette.border,
    levelBackground = if (palette.isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFF3F3F5),
    levelForeground = if (palette.isDark) {
        // Each branch holds four level colours. Keep both lists the same length so the number of
        // levels does not change with the theme.
        listOf(Color(0xFF0D4429), Color(0xFF006D32), Color(0xFF26A641), Color(0xFF39D353))
    } else {
        listOf(Color(0xFF9BE9A8), Color(0xFF40C463), Color(0xFF30A14E), Color(0xFF216E39))
    },
    levelControlBackground = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.06f),
    levelControlHoverBackground = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color.Black.copy(alpha = 0.12f),
    fontWeightStrong = 400,
    fontSize = 12.sp,
    cellFontSize = 12.sp,
    valueEmptyFontSize = 12.sp,
    cellSizeSmall = 10.dp,
    cellSizeDefault = 11.dp,
    cellSizeLarge = 12.dp,
    cellRadius = 2.dp,
    cellRadiusSmall = 2.dp,
    cellRadiusDefault = 2.dp,
    cellRadiusLarge = 2.dp,
    gap = 3.dp,
    gapSmall = 3.dp,
    gapDefault = 2.dp,
    gapLarge = 3.dp,
    labelGap = 3.dp,
    labelWidthSmall = 27.dp,
    labelWidthDefault = 4.dp,
    labelWidthLarge = 15.dp,
    axisPadding = 8.dp,
    controlSize = 17.dp,
    controlSizeSmall = 8.dp,
    controlSizeDefault = 4.dp,
)

/**
 * Every component's tokens are derived from the one palette, so a palette change means calling
 * this again to rebuild the whole set.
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
    // Arguments are positional, so their order must match nativeTagToneTokens' parameter list.
    // closeIconColor is passed three times to fill three consecutive slots with one colour.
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
