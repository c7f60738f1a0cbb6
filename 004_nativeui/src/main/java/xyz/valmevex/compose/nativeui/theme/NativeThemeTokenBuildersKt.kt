package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Builders that derive the drawer, popover, popconfirm, split, tree, transfer, upload, scrollbar,
// card, skeleton, carousel, gradient text, highlight, page header and watermark tokens from a palette.
internal fun buildDrawerTokens(palette: NativePalette): NativeDrawerTokens {
    // The mask is 30% black in both themes. Only the panel background and the disabled and
    // focus-ring close colors change with isDark.
    return NativeDrawerTokens(
        maskBackground = Color.Black.copy(alpha = 0.3f),
        background = if (palette.isDark) Color(0xFF2C2C32) else Color.White,
        headerBorder = palette.textMuted,
        body = palette.text,
        placementShadowHorizontal = palette.shadow,
        placementShadowVertical = palette.border,
        closeTextColor = palette.textMuted,
        closeTextPressed = palette.text,
        closeTextHover = palette.text,
        closeTextDisabled = if (palette.isDark) Color(0x1FFFFFFF) else Color(0x17000000),
        closeTextFocusRing = if (palette.isDark) Color(0x2EFFFFFF) else Color(0x26000000),
        closeTextFocusRingHover = palette.primaryHover,
        closeBorderRadius = 3.dp,
        closePadding = 16.dp,
        headerPadding = 24.dp,
        bodyPadding = 16.dp,
        footerPadding = 24.dp,
        width = 16.dp,
        height = 24.dp,
        headingFontSize = 18.sp,
        headingFontWeight = 600,
        closeSize = 22.dp,
        closeIconSize = 18.dp,
        closeFocusRingThickness = 3.dp,
        closeFocusRingStrength = 1.6f,
    )
}

internal fun buildPopoverTokens(palette: NativePalette): NativePopoverTokens {
    return NativePopoverTokens(
        color = if (palette.isDark) Color(0xFF48484E) else Color(0xFFFFFFFF),
        textColor = palette.textMuted,
        boxShadow1 = if (palette.isDark) Color(0x2BFFFFFF) else Color(0xFFEFEFF5),
        boxShadow3 = Color.Black,
        padding = 3.dp,
        fontSize = 14.sp,
        borderRadius = 14.dp,
        lineHeight = 8.dp,
        arrowOffsetHorizontal = 6.dp,
        arrowOffsetVertical = 10.dp,
        arrowOffsetVerticalAdjust = 6.dp,
        space = 10.dp,
        spaceArrow = 10.dp,
    )
}

internal fun buildPopconfirmTokens(palette: NativePalette): NativePopconfirmTokens {
    return NativePopconfirmTokens(
        fontSize = 14.sp,
        iconSize = 22.dp,
        iconColor = palette.warning,
        buttonsMargin = 8.dp,
        iconMargin = 8.dp,
        spaceVerticalAdjust = 8.dp,
    )
}

/**
 * Dark mode dims both dividers: border at 72% instead of 90%, and the pane divider at 92% instead
 * of full alpha.
 */
internal fun buildSplitTokens(palette: NativePalette): NativeSplitTokens {
    return NativeSplitTokens(
        dividerColor = if (palette.isDark) palette.border.copy(alpha = 0.72f) else palette.border.copy(alpha = 0.9f),
        paneDividerColor = if (palette.isDark) palette.primaryHover.copy(alpha = 0.92f) else palette.primaryHover,
    )
}

/**
 * Dark mode tints the selection with primarySuppl at 18% alpha, while light mode uses primary at
 * 10%.
 */
internal fun buildTreeTokens(palette: NativePalette): NativeTreeTokens {
    return NativeTreeTokens(
        nodeColorHover = if (palette.isDark) Color(0x14FFFFFF) else Color(0xFFF3F3F5),
        nodeColorActive = if (palette.isDark) Color(0x1AFFFFFF) else Color(0xFFECECF1),
        selectedTextColor = if (palette.isDark) palette.primarySuppl.copy(alpha = 0.18f) else palette.primary.copy(alpha = 0.1f),
        textColor = palette.textMuted,
        textColorHover = palette.text,
        textColorChecked = palette.textDisabled,
        textColorSelected = palette.primary,
        nodeTextColorSelected = palette.primary,
        checkMarkColor = palette.border,
    )
}

internal fun buildTransferTokens(palette: NativePalette): NativeTransferTokens {
    // Light mode uses opaque greys while dark mode uses translucent white, so dark scrollbars take
    // part of their tone from what lies beneath.
    val subtleActionColor = if (palette.isDark) Color.White.copy(alpha = 0.52f) else Color(0xFF595959)
    val subtleActionHoverColor = if (palette.isDark) Color.White.copy(alpha = 0.72f) else Color(0xFF262626)
    // Pressed reuses the resting scrollbar color, so only hover strengthens the thumb. In dark
    // mode the outer border is transparent while listColor still uses palette.border.
    return NativeTransferTokens(
        borderColor = if (palette.isDark) Color.Transparent else palette.border,
        listColor = palette.border,
        headerColor = if (palette.isDark) Color(0x1AFFFFFF) else palette.card,
        headerTextColor = palette.text,
        headerExtraTextColor = palette.textDisabled,
        itemTextColor = palette.textMuted,
        itemColorPending = palette.textDisabled,
        titleTextColor = palette.text,
        extraTextColor = palette.textDisabled,
        itemColorPendingHover = if (palette.isDark) Color(0x17FFFFFF) else palette.cardPressed,
        itemColorActive = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f),
        itemColorActiveHover = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f),
        scrollbarColor = subtleActionColor,
        scrollbarColorHover = subtleActionHoverColor,
        scrollbarColorPressed = subtleActionColor,
    )
}

/**
 * cardTextColor is a faint error tint, doubled in dark mode (12% versus 6% alpha).
 */
internal fun buildUploadTokens(palette: NativePalette): NativeUploadTokens {
    return NativeUploadTokens(
        dragDraggerColor = palette.cardAlt,
        dragBorderColor = palette.border,
        dragDraggerColorHover = palette.primary,
        cardColor = palette.cardPressed,
        cardTextColor = palette.error.copy(alpha = if (palette.isDark) 0.12f else 0.06f),
        textColor = palette.textMuted,
        errorColor = palette.error,
        infoColor = palette.success,
        actionTextColor = palette.textMuted,
        loadingColor = palette.border,
        removeTextColor = palette.error,
    )
}

/**
 * In both modes the thumb is more opaque than the track: 0x80 over 0x66 alpha in dark, 0x66 over
 * 0x40 in light.
 */
internal fun buildScrollbarTokens(palette: NativePalette): NativeScrollbarTokens {
    return NativeScrollbarTokens(
        size = 5.dp,
        thickness = 5.dp,
        minThumb = 5.dp,
        track = if (palette.isDark) Color(0x66FFFFFF) else Color(0x40000000),
        thumb = if (palette.isDark) Color(0x80FFFFFF) else Color(0x66000000),
    )
}

internal fun buildCardTokens(palette: NativePalette): NativeCardTokens {
    return NativeCardTokens(
        borderColor = palette.card,
        actionsColor = if (palette.isDark) palette.card else palette.cardAlt,
        actionsTextColor = palette.primary,
        titleTextColor = palette.textMuted,
        textColor = palette.text,
        modalColor = palette.border,
        modalActionsColor = palette.cardAlt,
        modalBoxShadowColor = if (palette.isDark) Color.Black.copy(alpha = 0.36f) else Color.Black.copy(alpha = 0.13f),
        tabTextColor = palette.textMuted,
        tabTextColorHover = palette.text,
        tabTextColorActive = palette.text,
        tabBorderColor = if (palette.isDark) Color.White.copy(alpha = 0.10f) else Color.Black.copy(alpha = 0.06f),
        tabPaneBorderColor = if (palette.isDark) Color.White.copy(alpha = 0.14f) else Color.Black.copy(alpha = 0.10f),
    )
}

/**
 * Dark skeleton colors are translucent white and light ones are opaque greys. In both, colorEnd is
 * the stronger shade.
 */
internal fun buildSkeletonTokens(palette: NativePalette): NativeSkeletonTokens {
    return NativeSkeletonTokens(
        color = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0xFFEEEEEE),
        colorEnd = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFDDDDDD),
        blockRadius = 3.dp,
        blockHeight = 28.dp,
        roundHeightSmall = 34.dp,
        roundHeightLarge = 40.dp,
    )
}

/**
 * Every color here is fixed rather than read from the palette, so the carousel looks the same in
 * both themes.
 */
internal fun buildCarouselTokens(palette: NativePalette): NativeCarouselTokens {
    return NativeCarouselTokens(
        arrowColor = Color.White.copy(alpha = 0.30f),
        arrowColorHover = Color.White,
        arrowColorPressed = Color.White.copy(alpha = 0.50f),
        arrowSize = 8.dp,
        arrowSizeHover = 16.dp,
        arrowSizePressed = 24.dp,
        dotColor = Color(0xFFEEEEEE),
        dotActiveInnerColor = Color.White.copy(alpha = 0.20f),
        dotActiveOuterColor = Color.White.copy(alpha = 0.30f),
        dotSize = 28.dp,
        dotHeight = 18.dp,
        dotRadius = 8.dp,
    )
}

/**
 * Builds one start/end gradient pair for a color. darkEndColor is read only in dark mode and is
 * ignored in light mode.
 */
private fun gradientTextTone(
    palette: NativePalette,
    color: Color,
    darkEndColor: Color? = null,
): NativeGradientTextToneTokens {
    // Dark mode keeps the full color at the start and softens the end. Light mode does the
    // reverse, fading the start to 60% alpha.
    return if (palette.isDark) {
        // Without darkEndColor, the end is the color at 64% alpha flattened onto palette.card, so
        // it comes out opaque. Each channel is 0.64 × color + 0.36 × card, so white over black
        // gives about 0xA3 grey.
        NativeGradientTextToneTokens(
            gradientStart = color,
            gradientEnd = darkEndColor ?: color.copy(alpha = 0.64f).compositeOver(palette.card),
        )
    } else {
        NativeGradientTextToneTokens(
            gradientStart = color.copy(alpha = 0.6f),
            gradientEnd = color,
        )
    }
}

/**
 * Only primary and success pass primarySuppl as their dark end color. Info, warning and error use
 * the composited fallback.
 */
internal fun buildGradientTextTokens(palette: NativePalette): NativeGradientTextTokens {
    return NativeGradientTextTokens(
        fontWeight = 500,
        angleDegrees = 252f,
        primary = gradientTextTone(palette, palette.primary, palette.primarySuppl),
        info = gradientTextTone(palette, palette.info),
        success = gradientTextTone(palette, palette.success, palette.primarySuppl),
        warning = gradientTextTone(palette, palette.warning),
        error = gradientTextTone(palette, palette.error),
    )
}

/**
 * Only the mark color depends on the theme. The light color is the same grey in both branches.
 */
internal fun buildHighlightTokens(palette: NativePalette): NativeHighlightTokens {
    return if (palette.isDark) {
        NativeHighlightTokens(
            mark = Color(0xFFFFD666),
            light = Color(0xFF1F1F1F),
        )
    } else {
        NativeHighlightTokens(
            mark = Color(0xFFFFFF00),
            light = Color(0xFF1F1F1F),
        )
    }
}

internal fun buildPageHeaderTokens(palette: NativePalette): NativePageHeaderTokens {
    return NativePageHeaderTokens(
        titleTextColor = palette.text,
        subtitleTextColor = palette.text,
        extraTextColor = palette.textMuted,
        iconColor = palette.text,
        backIconColorHover = palette.primaryHover,
        backIconColorPressed = palette.primaryPressed,
        backTextFontSize = 14.sp,
        titleTextFontSize = 18.sp,
        subtitleTextFontSize = 14.sp,
        headerTitleFontSize = 22.sp,
        titleFontWeight = 500,
        subtitleLineHeight = 1.5f,
        avatarMarginRight = 22.dp,
        backMarginRight = 20.dp,
        titleContentGap = 20.dp,
        headerBottomGap = 16.dp,
        subtitleGap = 12.dp,
        extraRightGap = 16.dp,
    )
}

internal fun buildWatermarkTokens(palette: NativePalette): NativeWatermarkTokens {
    // The null is positional. Kotlin accepts it after the named color only because color sits at
    // its own first position, so reordering the constructor parameters would break this call.
    return NativeWatermarkTokens(
        color = Color(0xFF808080).copy(alpha = 0.30f),
        null,
    )
}
