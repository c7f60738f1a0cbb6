/*
 * Each function here turns one NativePalette into the token record for one component. Every
 * builder picks between a dark and a light value wherever palette.isDark matters, and otherwise
 * copies palette roles or fixed sizes. They keep no state and call nothing but the local
 * gradientTextTone helper and Compose colour operations, so they can run in any order.
 * buildSemanticTokens calls all of them with one palette.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Builders that derive the drawer, popover, popconfirm, split, tree, transfer, upload, scrollbar,
// card, skeleton, carousel, gradient text, highlight, page header and watermark tokens from a palette.
internal fun buildDrawerTokens(palette: NativePalette): NativeDrawerTokens {
    // The mask colour stays the same in both themes. The close button's hover and pressed
    // backgrounds switch between white-based and black-based translucent fills. All spacing values
    // are fixed.
    return NativeDrawerTokens(
        maskColor = Color.Black.copy(alpha = 0.3f),
        color = if (palette.isDark) Color(0xFF2C2C32) else Color.White,
        textColor = palette.textMuted,
        titleTextColor = palette.text,
        boxShadow = palette.shadow,
        dividerColor = palette.border,
        closeIconColor = palette.textMuted,
        closeIconColorHover = palette.text,
        closeIconColorPressed = palette.text,
        closeColorHover = if (palette.isDark) Color(0x1FFFFFFF) else Color(0x17000000),
        closeColorPressed = if (palette.isDark) Color(0x2EFFFFFF) else Color(0x26000000),
        resizableTriggerColorHover = palette.primaryHover,
        borderRadius = 3.dp,
        bodyPaddingVertical = 16.dp,
        bodyPaddingHorizontal = 24.dp,
        headerPaddingVertical = 16.dp,
        headerPaddingHorizontal = 24.dp,
        footerPaddingVertical = 16.dp,
        footerPaddingHorizontal = 24.dp,
        titleFontSize = 18.sp,
        titleFontWeight = 600,
        closeSize = 22.dp,
        closeIconSize = 18.dp,
        closeBorderRadius = 3.dp,
        lineHeight = 1.6f,
    )
}

/**
 * The shadow is plain opaque black in both themes, while the drawer takes palette.shadow. Only the
 * surface and divider colours depend on isDark.
 */
internal fun buildPopoverTokens(palette: NativePalette): NativePopoverTokens {
    return NativePopoverTokens(
        color = if (palette.isDark) Color(0xFF48484E) else Color(0xFFFFFFFF),
        textColor = palette.textMuted,
        dividerColor = if (palette.isDark) Color(0x2BFFFFFF) else Color(0xFFEFEFF5),
        boxShadow = Color.Black,
        borderRadius = 3.dp,
        fontSize = 14.sp,
        paddingHorizontal = 14.dp,
        paddingVertical = 8.dp,
        space = 6.dp,
        spaceArrow = 10.dp,
        arrowHeight = 6.dp,
        arrowOffset = 10.dp,
        arrowOffsetVertical = 10.dp,
    )
}

// Tooltips stay dark in both themes, with light text.
internal fun buildTooltipTokens(palette: NativePalette): NativeTooltipTokens {
    // Only the fill and text colour switch with the theme. In dark mode the text follows
    // palette.text, and in light mode it is fixed white. All sizes match the popover's except that
    // a fixed 22.sp line height is added.
    return NativeTooltipTokens(
        color = if (palette.isDark) Color(0xFF48484E) else Color(0xFF262626),
        textColor = if (palette.isDark) palette.text else Color.White,
        boxShadow = Color.Black,
        borderRadius = 3.dp,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        paddingHorizontal = 14.dp,
        paddingVertical = 8.dp,
        space = 6.dp,
        spaceArrow = 10.dp,
        arrowHeight = 6.dp,
    )
}

/**
 * The palette supplies only the warning colour for the icon, and the rest are fixed spacings.
 */
internal fun buildPopconfirmTokens(palette: NativePalette): NativePopconfirmTokens {
    return NativePopconfirmTokens(
        fontSize = 14.sp,
        iconSize = 22.dp,
        iconColor = palette.warning,
        iconMarginEnd = 8.dp,
        actionMarginTop = 8.dp,
        actionButtonGap = 8.dp,
    )
}

/**
 * Color.copy replaces the alpha rather than scaling it. A border colour at any alpha therefore
 * becomes exactly 0.72 in dark mode or 0.9 in light mode, and the hover colour becomes 0.92 in
 * dark mode.
 */
internal fun buildSplitTokens(palette: NativePalette): NativeSplitTokens {
    return NativeSplitTokens(
        resizeTriggerColor = if (palette.isDark) palette.border.copy(alpha = 0.72f) else palette.border.copy(alpha = 0.9f),
        resizeTriggerColorHover = if (palette.isDark) palette.primaryHover.copy(alpha = 0.92f) else palette.primaryHover,
    )
}

/**
 * The active node uses primarySuppl at alpha 0.18 in dark mode and primary at alpha 0.1 in light
 * mode. Hover and pressed are fixed colours.
 */
internal fun buildTreeTokens(palette: NativePalette): NativeTreeTokens {
    return NativeTreeTokens(
        nodeHover = if (palette.isDark) Color(0x14FFFFFF) else Color(0xFFF3F3F5),
        nodePressed = if (palette.isDark) Color(0x1AFFFFFF) else Color(0xFFECECF1),
        nodeActive = if (palette.isDark) palette.primarySuppl.copy(alpha = 0.18f) else palette.primary.copy(alpha = 0.1f),
        arrow = palette.textMuted,
        text = palette.text,
        textDisabled = palette.textDisabled,
        loading = palette.primary,
        dropMark = palette.primary,
        line = palette.border,
    )
}

internal fun buildTransferTokens(palette: NativePalette): NativeTransferTokens {
    // These two values are hoisted because the close icon's rest and pressed states share
    // subtleActionColor, so only hover brightens the icon.
    val subtleActionColor = if (palette.isDark) Color.White.copy(alpha = 0.52f) else Color(0xFF595959)
    val subtleActionHoverColor = if (palette.isDark) Color.White.copy(alpha = 0.72f) else Color(0xFF262626)
    // In dark mode the list loses its outer border (Transparent), but dividers still draw with
    // palette.border.
    return NativeTransferTokens(
        border = if (palette.isDark) Color.Transparent else palette.border,
        divider = palette.border,
        listBackground = if (palette.isDark) Color(0x1AFFFFFF) else palette.card,
        headerText = palette.text,
        headerTextDisabled = palette.textDisabled,
        headerExtraText = palette.textMuted,
        headerExtraTextDisabled = palette.textDisabled,
        itemText = palette.text,
        itemTextDisabled = palette.textDisabled,
        itemHover = if (palette.isDark) Color(0x17FFFFFF) else palette.cardPressed,
        closeBackgroundHover = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f),
        closeBackgroundPressed = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f),
        closeIcon = subtleActionColor,
        closeIconHover = subtleActionHoverColor,
        closeIconPressed = subtleActionColor,
    )
}

/**
 * The error row hover keeps the error hue with its alpha set to 0.12 in dark mode or 0.06 in light
 * mode. Other fields copy palette roles directly.
 */
internal fun buildUploadTokens(palette: NativePalette): NativeUploadTokens {
    return NativeUploadTokens(
        draggerBackground = palette.cardAlt,
        draggerBorder = palette.border,
        draggerBorderHover = palette.primary,
        itemHover = palette.cardPressed,
        itemHoverError = palette.error.copy(alpha = if (palette.isDark) 0.12f else 0.06f),
        itemText = palette.textMuted,
        itemTextError = palette.error,
        itemTextSuccess = palette.success,
        itemIcon = palette.textMuted,
        imageCardBorder = palette.border,
        imageCardBorderError = palette.error,
    )
}

/**
 * Thickness and corner radius are all 5.dp in both themes, and only the thumb colour and its hover
 * colour depend on isDark.
 */
internal fun buildScrollbarTokens(palette: NativePalette): NativeScrollbarTokens {
    return NativeScrollbarTokens(
        width = 5.dp,
        height = 5.dp,
        borderRadius = 5.dp,
        color = if (palette.isDark) Color(0x66FFFFFF) else Color(0x40000000),
        colorHover = if (palette.isDark) Color(0x80FFFFFF) else Color(0x66000000),
    )
}

/**
 * Embedded cards share palette.card in dark mode but use cardAlt in light mode. The shadow is
 * black at alpha 0.36 in dark mode and 0.13 in light mode.
 */
internal fun buildCardTokens(palette: NativePalette): NativeCardTokens {
    return NativeCardTokens(
        color = palette.card,
        colorEmbedded = if (palette.isDark) palette.card else palette.cardAlt,
        colorTarget = palette.primary,
        textColor = palette.textMuted,
        titleTextColor = palette.text,
        borderColor = palette.border,
        actionColor = palette.cardAlt,
        boxShadow = if (palette.isDark) Color.Black.copy(alpha = 0.36f) else Color.Black.copy(alpha = 0.13f),
        closeIconColor = palette.textMuted,
        closeIconColorHover = palette.text,
        closeIconColorPressed = palette.text,
        closeColorHover = if (palette.isDark) Color.White.copy(alpha = 0.10f) else Color.Black.copy(alpha = 0.06f),
        closeColorPressed = if (palette.isDark) Color.White.copy(alpha = 0.14f) else Color.Black.copy(alpha = 0.10f),
    )
}

/**
 * color and colorEnd form a pair that differs per theme. Heights rise in 6.dp steps: 28, 34 and
 * 40.
 */
internal fun buildSkeletonTokens(palette: NativePalette): NativeSkeletonTokens {
    return NativeSkeletonTokens(
        color = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0xFFEEEEEE),
        colorEnd = if (palette.isDark) Color.White.copy(alpha = 0.18f) else Color(0xFFDDDDDD),
        borderRadius = 3.dp,
        heightSmall = 28.dp,
        heightMedium = 34.dp,
        heightLarge = 40.dp,
    )
}

internal fun buildCarouselTokens(palette: NativePalette): NativeCarouselTokens {
    // Dots and arrows use fixed white-based colours in both themes. dotLineWidthActive is 24.dp
    // against 16.dp for dotLineWidth.
    return NativeCarouselTokens(
        dotColor = Color.White.copy(alpha = 0.30f),
        dotColorActive = Color.White,
        dotColorFocus = Color.White.copy(alpha = 0.50f),
        dotSize = 8.dp,
        dotLineWidth = 16.dp,
        dotLineWidthActive = 24.dp,
        arrowColor = Color(0xFFEEEEEE),
        arrowBackground = Color.White.copy(alpha = 0.20f),
        arrowBackgroundHover = Color.White.copy(alpha = 0.30f),
        arrowSize = 28.dp,
        arrowIconSize = 18.dp,
        arrowBorderRadius = 8.dp,
    )
}

/**
 * Builds one start-to-end colour pair for gradient text. Dark mode starts at the full colour and
 * ends at darkEndColor when one is given. Light mode starts faded to alpha 0.6 and ends at the
 * full colour, so the faded end changes sides between themes.
 */
private fun gradientTextTone(
    palette: NativePalette,
    color: Color,
    darkEndColor: Color? = null,
): NativeGradientTextToneTokens {
    return if (palette.isDark) {
        // Without an explicit end colour, the colour is set to alpha 0.64 and composited over
        // palette.card. The end colour is therefore a blend towards the card surface rather than a
        // translucent colour.
        NativeGradientTextToneTokens(
            colorStart = color,
            colorEnd = darkEndColor ?: color.copy(alpha = 0.64f).compositeOver(palette.card),
        )
    } else {
        NativeGradientTextToneTokens(
            colorStart = color.copy(alpha = 0.6f),
            colorEnd = color,
        )
    }
}

/**
 * Primary and success both pass primarySuppl, so in dark mode both gradients end on that same
 * colour. The third argument is read only in dark mode, so light mode ignores it.
 */
internal fun buildGradientTextTokens(palette: NativePalette): NativeGradientTextTokens {
    return NativeGradientTextTokens(
        fontWeight = 500,
        rotateDegrees = 252f,
        primaryTone = gradientTextTone(palette, palette.primary, palette.primarySuppl),
        infoTone = gradientTextTone(palette, palette.info),
        successTone = gradientTextTone(palette, palette.success, palette.primarySuppl),
        warningTone = gradientTextTone(palette, palette.warning),
        errorTone = gradientTextTone(palette, palette.error),
    )
}

/**
 * Only markColor differs between the branches; markTextColor is the same fixed colour in both.
 */
internal fun buildHighlightTokens(palette: NativePalette): NativeHighlightTokens {
    return if (palette.isDark) {
        NativeHighlightTokens(
            markColor = Color(0xFFFFD666),
            markTextColor = Color(0xFF1F1F1F),
        )
    } else {
        NativeHighlightTokens(
            markColor = Color(0xFFFFFF00),
            markTextColor = Color(0xFF1F1F1F),
        )
    }
}

/**
 * The back control rests at palette.text and takes primaryHover and primaryPressed on interaction.
 * Title and subtitle sizes are fixed at 18.sp and 14.sp.
 */
internal fun buildPageHeaderTokens(palette: NativePalette): NativePageHeaderTokens {
    return NativePageHeaderTokens(
        textColor = palette.text,
        titleTextColor = palette.text,
        subtitleTextColor = palette.textMuted,
        backColor = palette.text,
        backColorHover = palette.primaryHover,
        backColorPressed = palette.primaryPressed,
        fontSize = 14.sp,
        titleFontSize = 18.sp,
        subtitleFontSize = 14.sp,
        backFontSize = 22.sp,
        titleFontWeight = 500,
        lineHeightRatio = 1.5f,
        backSize = 22.dp,
        headerMarginBottom = 20.dp,
        sectionMarginTop = 20.dp,
        backMarginEnd = 16.dp,
        avatarMarginEnd = 12.dp,
        titleMarginEnd = 16.dp,
    )
}

/**
 * The font colour is one fixed colour at alpha 0.30 for every palette, and fontFamily is left
 * null.
 */
internal fun buildWatermarkTokens(palette: NativePalette): NativeWatermarkTokens {
    return NativeWatermarkTokens(
        fontColor = Color(0xFF808080).copy(alpha = 0.30f),
        fontFamily = null,
    )
}
