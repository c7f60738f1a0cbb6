/*
 * These builders produce the button, input, select and tag token records, mostly by passing
 * constructor arguments in order. buildButtonToneTokens and nativeTagToneTokens each assemble one
 * colour variant from a few colours. buildTagTokens calls nativeTagToneTokens through its local
 * typed helper, and buildTagTokensTyped in the status builders file calls it too. Because most
 * constructors take long runs of same-typed arguments, their order carries the meaning.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The base colour fills three slots: the first, the fifth, and a sixth derived one whose alpha is
 * replaced with 0.36 in dark mode or 0.24 in light mode.
 */
fun buildButtonToneTokens(
    base: Color,
    hover: Color,
    pressed: Color,
    text: Color,
    palette: NativePalette,
): NativeButtonToneTokens =
    NativeButtonToneTokens(
        base,
        hover,
        pressed,
        text,
        base,
        base.copy(alpha = if (palette.isDark) 0.36f else 0.24f),
    )

/**
 * buttonBaseColor is black in dark mode and white in light mode, and it serves as the text colour
 * of every filled tone. The first tone instead uses primary as its text. Success reuses
 * primaryHover and primaryPressed, while info, warning and error each get fixed per-theme hover
 * and pressed colours.
 */
fun buildButtonTokens(palette: NativePalette): NativeButtonTokens {
    val buttonBaseColor = if (palette.isDark) Color.Black else Color.White
    val infoHover = if (palette.isDark) Color(0xFF8ACBEC) else Color(0xFF4098FC)
    val infoPressed = if (palette.isDark) Color(0xFF66AFD3) else Color(0xFF1060C9)
    val warningHover = if (palette.isDark) Color(0xFFF5D599) else Color(0xFFFFB040)
    val warningPressed = if (palette.isDark) Color(0xFFE6C260) else Color(0xFFC97C10)
    val errorHover = if (palette.isDark) Color(0xFFE98B8B) else Color(0xFFDE576D)
    val errorPressed = if (palette.isDark) Color(0xFFE57272) else Color(0xFFAB1F3F)
    // In dark mode the first and third interaction colours are the same value, and only the middle
    // one differs.
    val defaultSecondaryBackground = if (palette.isDark) {
        NativeInteractionColors(
            Color(0x14FFFFFF),
            Color(0x1FFFFFFF),
            Color(0x14FFFFFF),
        )
    } else {
        NativeInteractionColors(
            Color(0x0D2E3338),
            Color(0x172E3338),
            Color(0x212E3338),
        )
    }
    // The trailing eight floats are passed by position, so swapping any two of them still compiles
    // but changes which value each field receives.
    return NativeButtonTokens(
        buildButtonToneTokens(palette.primary, palette.primaryHover, palette.primaryPressed, palette.primary, palette),
        buildButtonToneTokens(palette.primary, palette.primaryHover, palette.primaryPressed, buttonBaseColor, palette),
        buildButtonToneTokens(palette.info, infoHover, infoPressed, buttonBaseColor, palette),
        buildButtonToneTokens(palette.success, palette.primaryHover, palette.primaryPressed, buttonBaseColor, palette),
        buildButtonToneTokens(palette.warning, warningHover, warningPressed, buttonBaseColor, palette),
        buildButtonToneTokens(palette.error, errorHover, errorPressed, buttonBaseColor, palette),
        defaultSecondaryBackground,
        NativeInteractionColors(
            palette.border,
            palette.primaryHover,
            palette.primaryPressed,
        ),
        NativeInteractionColors(
            palette.text,
            palette.primaryHover,
            palette.primaryPressed,
        ),
        if (palette.isDark) Color(0x14FFFFFF) else Color(0x0D2E3338),
        palette.cardAlt,
        palette.textDisabled,
        0.08f,
        0.18f,
        0.08f,
        0.18f,
        0.22f,
        0.12f,
        0.24f,
        0.14f,
    )
}

/**
 * Dark inputs have Transparent borders at rest and when disabled, while light inputs use
 * palette.border for both. The two derived colours replace the alpha of primaryHover (0.56 or
 * 0.32) and of primary (0.30 or 0.20).
 */
fun buildInputTokens(palette: NativePalette): NativeInputTokens {
    val borderRest = if (palette.isDark) Color.Transparent else palette.border
    val borderDisabled = if (palette.isDark) Color.Transparent else palette.border
    val background = if (palette.isDark) Color(0x1AFFFFFF) else Color(0xFFFFFFFF)
    val backgroundHover = if (palette.isDark) Color(0x24FFFFFF) else Color(0xFFFFFFFF)
    val backgroundDisabled = if (palette.isDark) Color(0x0FFFFFFF) else Color(0xFFFAFAFC)
    return NativeInputTokens(
        borderRest,
        palette.primaryHover,
        borderDisabled,
        background,
        backgroundHover,
        backgroundDisabled,
        palette.primaryHover.copy(alpha = if (palette.isDark) 0.56f else 0.32f),
        palette.primary.copy(alpha = if (palette.isDark) 0.30f else 0.20f),
        NativeInteractionColors(
            if (palette.isDark) Color(0xFF616166) else Color(0xFFC0C4CC),
            if (palette.isDark) Color(0xFF7A7A80) else Color(0xFF909399),
            if (palette.isDark) Color(0xFF4F4F55) else Color(0xFF606266),
        ),
        NativeInteractionColors(
            Color.White,
            Color.White,
            Color.White,
        ),
    )
}

/**
 * Every argument is positional, and many neighbouring values share a type (Color, sp, dp).
 * Reordering this list therefore reassigns values without any compile error. The selected-option
 * text uses palette.text in dark mode and primaryPressed in light mode.
 */
fun buildSelectTokens(palette: NativePalette): NativeSelectTokens =
    NativeSelectTokens(
        if (palette.isDark) Color(0xFF48484E) else Color(0xFFFFFFFF),
        palette.border,
        if (palette.isDark) Color(0x17FFFFFF) else palette.cardPressed,
        if (palette.isDark) Color(0x1FFFFFFF) else palette.primary.copy(alpha = 0.14f),
        if (palette.isDark) palette.text else palette.primaryPressed,
        palette.textDisabled,
        if (palette.isDark) Color(0xFF333336) else Color(0xFFEEEEEE),
        palette.border,
        palette.text,
        palette.textMuted,
        palette.textMuted,
        12.sp,
        14.sp,
        14.sp,
        15.sp,
        12.sp,
        14.sp,
        14.sp,
        15.sp,
        12.dp,
        26.dp,
        12.dp,
        26.dp,
        3.dp,
        0.dp,
        10.dp,
        26.dp,
        16.dp,
        16.dp,
        4.dp,
        12.dp,
        20.dp,
        4.dp,
        7.6f,
        18.dp,
        32.dp,
        12.dp,
        12.dp,
        8.dp,
    )

/**
 * This is a one-to-one positional wrapper around the NativeTagTypeTokens constructor. Both callers
 * rely on this parameter order.
 */
internal fun nativeTagToneTokens(
    default: Color,
    ghostDefault: Color,
    outlineDefault: Color,
    text: Color,
    close: Color,
    hoverClose: Color,
    pressedClose: Color,
    closeHoverBg: Color,
    closePressedBg: Color,
): NativeTagTypeTokens =
    NativeTagTypeTokens(
        default,
        ghostDefault,
        outlineDefault,
        text,
        close,
        hoverClose,
        pressedClose,
        closeHoverBg,
        closePressedBg,
    )

/**
 * The default tag uses neutral fills and shared close colours. The five coloured types go through
 * typed with per-type alphas, and NativeTagTokens is then filled by position.
 */
fun buildTagTokens(palette: NativePalette): NativeTagTokens {
    val baseColor = if (palette.isDark) Color.Black else Color.White
    val defaultCloseIcon = if (palette.isDark) Color.White.copy(alpha = 0.52f) else Color(0xFF595959)
    val defaultCloseIconHover = if (palette.isDark) Color.White.copy(alpha = 0.72f) else Color(0xFF262626)
    val defaultCloseIconPressed = if (palette.isDark) Color.White.copy(alpha = 0.52f) else Color(0xFF595959)
    val closeColorHover = if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color.Black.copy(alpha = 0.09f)
    val closeColorPressed = if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.13f)
    val typedAlpha = if (palette.isDark) 0.16f else 0.12f
    val warningAlpha = if (palette.isDark) 0.16f else 0.15f

    // The bordered fill is Transparent in dark mode. The close icon's rest and pressed colours
    // match, and only hover darkens in light mode or brightens in dark mode.
    val defaultTags = nativeTagToneTokens(
        if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0xFFEEEEEE),
        if (palette.isDark) Color.Transparent else Color(0xFFFAFAFC),
        palette.border,
        palette.text,
        defaultCloseIcon,
        defaultCloseIconHover,
        defaultCloseIconPressed,
        closeColorHover,
        closeColorPressed,
    )

    // Tokens of one colored tag type, derived from its accent color.
    fun typed(
        color: Color,
        fillAlpha: Float,
        ghostFillAlpha: Float,
        borderAlpha: Float,
        closeHoverAlpha: Float,
        closePressedAlpha: Float,
        closeIcon: Color,
    ): NativeTagTypeTokens =
        nativeTagToneTokens(
            color.copy(alpha = fillAlpha),
            if (palette.isDark) Color.Transparent else color.copy(alpha = ghostFillAlpha),
            color.copy(alpha = borderAlpha),
            color,
            closeIcon,
            color,
            closeIcon,
            color.copy(alpha = closeHoverAlpha),
            color.copy(alpha = closePressedAlpha),
        )

    // In light mode primary gets fill alpha 0.12, bordered fill 0.10, border 0.3 and close
    // backgrounds 0.12 and 0.18. In dark mode the fill is 0.16, the bordered fill is Transparent
    // (the 0.0 is never read), and the close icon is primary at 0.70.
    val primaryTags = typed(
        palette.primary,
        typedAlpha,
        if (palette.isDark) 0.0f else 0.10f,
        0.3f,
        if (palette.isDark) 0.16f else 0.12f,
        if (palette.isDark) 0.12f else 0.18f,
        if (palette.isDark) palette.primary.copy(alpha = 0.70f) else palette.primary,
    )

    val infoTags = typed(
        palette.info,
        typedAlpha,
        if (palette.isDark) 0.0f else 0.10f,
        0.3f,
        if (palette.isDark) 0.16f else 0.12f,
        if (palette.isDark) 0.12f else 0.18f,
        if (palette.isDark) palette.info.copy(alpha = 0.70f) else palette.info,
    )

    val successTags = typed(
        palette.success,
        typedAlpha,
        if (palette.isDark) 0.0f else 0.10f,
        0.3f,
        if (palette.isDark) 0.16f else 0.12f,
        if (palette.isDark) 0.12f else 0.18f,
        if (palette.isDark) palette.success.copy(alpha = 0.70f) else palette.success,
    )

    // Warning differs from the other accent types only in light mode, where it has fill 0.15,
    // bordered fill 0.12 and border 0.35. It also has a 0.11 pressed close background in dark
    // mode.
    val warningTags = typed(
        palette.warning,
        warningAlpha,
        if (palette.isDark) 0.0f else 0.12f,
        if (palette.isDark) 0.30f else 0.35f,
        if (palette.isDark) 0.16f else 0.12f,
        if (palette.isDark) 0.11f else 0.18f,
        if (palette.isDark) palette.warning.copy(alpha = 0.70f) else palette.warning,
    )

    // Error uses its own alphas in light mode: fill 0.10, bordered fill 0.08 and border 0.23. Its
    // dark values match the primary type.
    val errorTags = typed(
        palette.error,
        if (palette.isDark) 0.16f else 0.10f,
        if (palette.isDark) 0.0f else 0.08f,
        if (palette.isDark) 0.30f else 0.23f,
        if (palette.isDark) 0.16f else 0.12f,
        if (palette.isDark) 0.12f else 0.18f,
        if (palette.isDark) palette.error.copy(alpha = 0.70f) else palette.error,
    )

    // After the six tone records and the interaction colours, the remaining values are positional.
    // They start with a per-theme alpha of 0.38 or 0.5, then fixed dp and sp sizes in pairs or
    // quartets.
    return NativeTagTokens(
        defaultTags,
        primaryTags,
        infoTags,
        successTags,
        warningTags,
        errorTags,
        NativeInteractionColors(
            palette.text,
            palette.text,
            palette.text,
        ),
        baseColor,
        NativeInteractionColors(
            Color.Transparent,
            if (palette.isDark) Color.White.copy(alpha = 0.12f) else Color(0x172E3338),
            if (palette.isDark) Color.White.copy(alpha = 0.08f) else Color(0x212E3338),
        ),
        NativeInteractionColors(
            palette.primary,
            palette.primaryHover,
            palette.primaryPressed,
        ),
        if (palette.isDark) 0.38f else 0.5f,
        3.dp,
        3.dp,
        600,
        16.dp,
        22.dp,
        28.dp,
        34.dp,
        12.sp,
        12.sp,
        14.sp,
        14.sp,
        16.dp,
        16.dp,
        18.dp,
        18.dp,
        12.dp,
        12.dp,
        14.dp,
        14.dp,
    )
}
