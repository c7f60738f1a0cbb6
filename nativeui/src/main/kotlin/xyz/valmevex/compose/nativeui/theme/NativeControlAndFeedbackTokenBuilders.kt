/*
 * Each function maps a NativePalette to one immutable token object by picking, for each field,
 * either a dark or a light value on palette.isDark, a palette color as it is, or a palette color
 * with its alpha replaced through copy(alpha = ...). Every builder reads only its arguments, keeps
 * no state and returns a new object, so the builders can be called in any order and as often as
 * needed. Message and notification sets are put together per severity by a type-level builder that
 * takes the palette's info, success, warning or error color as the accent. The notification
 * builder adds a neutral variant by passing a null accent.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Builders that derive the component token sets (dropdown, menu, tabs, switch, checkbox,
// radio, rate, slider, message, notification, dialog and modal) from a NativePalette.
internal fun buildDropdownTokens(palette: NativePalette): NativeDropdownTokens {
    // Every inverted* field except invertedOptionActive is a fixed literal, so an inverted menu
    // looks the same in both modes; only its active highlight follows palette.primary. copy(alpha
    // = 0.16f) replaces primary's alpha rather than scaling it, so any alpha already in primary is
    // dropped.
    return NativeDropdownTokens(
        menuBackground = if (palette.isDark) Color(0xFF48484E) else Color(0xFFFFFFFF),
        menuBorder = palette.border,
        optionHover = if (palette.isDark) Color(0x1AFFFFFF) else palette.cardPressed,
        optionActive = if (palette.isDark) palette.primary.copy(alpha = 0.16f) else palette.primary.copy(alpha = 0.1f),
        optionText = palette.text,
        optionTextActive = if (palette.isDark) Color(0xFFFFFFFF) else palette.primaryPressed,
        optionTextChildActive = if (palette.isDark) Color(0xFFECECF1) else palette.primaryPressed,
        optionTextDisabled = palette.textDisabled,
        groupText = palette.textMuted,
        divider = if (palette.isDark) Color(0x2BFFFFFF) else palette.border,
        chevron = palette.textMuted,
        invertedMenuBackground = Color(0xFF1D1D22),
        invertedMenuBorder = Color(0x2BFFFFFF),
        invertedOptionHover = Color(0x26FFFFFF),
        invertedOptionActive = palette.primary.copy(alpha = 0.24f),
        invertedOptionText = Color(0xFFECECF1),
        invertedOptionTextActive = Color(0xFFFFFFFF),
        invertedOptionTextChildActive = Color(0xFFECECF1),
        invertedOptionTextDisabled = Color(0xFF888890),
        invertedGroupText = Color(0xFFADADB5),
        invertedDivider = Color(0x2BFFFFFF),
        invertedChevron = Color(0xFFB9BAC2)
    )
}

internal fun buildMenuTokens(palette: NativePalette): NativeMenuTokens {
    // background and border are fully transparent (0x00000000), so the menu shows the surface it
    // is placed on. itemTextActive is primary in both modes, while invertedItemActive switches to
    // primarySuppl in dark mode, the same dark/light choice the switch rail and slider fill make.
    return NativeMenuTokens(
        background = Color(0x00000000),
        border = Color(0x00000000),
        itemHover = if (palette.isDark) Color(0x1AFFFFFF) else palette.cardPressed,
        itemActive = if (palette.isDark) palette.primary.copy(alpha = 0.15f) else palette.primary.copy(alpha = 0.1f),
        itemText = palette.text,
        itemTextActive = palette.primary,
        itemTextDisabled = palette.textDisabled,
        groupText = palette.textMuted,
        divider = if (palette.isDark) Color(0x2BFFFFFF) else palette.border,
        expandIcon = palette.textMuted,
        invertedBackground = Color(0xFF1D1D22),
        invertedBorder = Color(0x2BFFFFFF),
        invertedItemHover = Color(0x26FFFFFF),
        invertedItemActive = if (palette.isDark) palette.primarySuppl else palette.primary,
        invertedItemText = Color(0xFFBBBBBB),
        invertedItemTextActive = Color(0xFFFFFFFF),
        invertedItemTextDisabled = Color(0xFFBBBBBB),
        invertedGroupText = Color(0xFFAAAAAA),
        invertedDivider = Color(0x2BFFFFFF),
        invertedExpandIcon = Color(0xFFBBBBBB)
    )
}

internal fun buildTabsTokens(palette: NativePalette): NativeTabsTokens {
    // The hover indicator is primaryHover at alpha 0.74 in dark mode and 0.62 in light mode, so it
    // stays weaker than the fully opaque selected indicator. In dark mode the segment colors are
    // translucent white literals that tint whatever lies beneath, while in light mode most are
    // opaque literals.
    return NativeTabsTokens(
        lineHoverIndicator = if (palette.isDark) palette.primaryHover.copy(alpha = 0.74f) else palette.primaryHover.copy(alpha = 0.62f),
        lineSelectedIndicator = palette.primary,
        segmentTrackBackground = if (palette.isDark) Color(0x1AFFFFFF) else Color(0xFFF7F7FA),
        segmentTrackBorder = if (palette.isDark) Color(0x17FFFFFF) else Color(0xFFEFEFF5),
        segmentPillBackground = if (palette.isDark) Color(0x1AFFFFFF) else Color(0xFFFFFFFF),
        segmentPillBorder = if (palette.isDark) Color(0x2BFFFFFF) else Color(0xFFE0E0E6),
        segmentActiveText = palette.text,
        segmentHoverBackground = if (palette.isDark) Color(0x14FFFFFF) else Color(0x0D2E3338)
    )
}

internal fun buildSwitchTokens(palette: NativePalette): NativeSwitchTokens {
    // Within each mode, rail and railActive give the same color for rest, hover and pressed, so
    // the rail gives no color feedback on interaction. All three rail borders are fully
    // transparent. The knob (button) is opaque white in both modes, and only its border alpha
    // changes with the mode.
    return NativeSwitchTokens(
        rail = NativeInteractionColors(
            rest = if (palette.isDark) Color(0x33FFFFFF) else Color(0x24000000),
            hover = if (palette.isDark) Color(0x33FFFFFF) else Color(0x24000000),
            pressed = if (palette.isDark) Color(0x33FFFFFF) else Color(0x24000000)
        ),
        railActive = NativeInteractionColors(
            rest = if (palette.isDark) palette.primarySuppl else palette.primary,
            hover = if (palette.isDark) palette.primarySuppl else palette.primary,
            pressed = if (palette.isDark) palette.primarySuppl else palette.primary
        ),
        railDisabled = if (palette.isDark) Color(0x33FFFFFF) else Color(0x24000000),
        railBorder = Color(0x00000000),
        railBorderActive = Color(0x00000000),
        railBorderDisabled = Color(0x00000000),
        focusRing = palette.primary.copy(alpha = if (palette.isDark) 0.3f else 0.2f),
        button = Color(0xFFFFFFFF),
        buttonBorder = if (palette.isDark) Color(0x29000000) else Color(0x22000000),
        buttonDisabled = Color(0xFFFFFFFF),
        buttonIcon = if (palette.isDark) palette.card else palette.textMuted,
        loading = if (palette.isDark) palette.primarySuppl else palette.primary,
        text = if (palette.isDark) palette.text else Color(0xFFFFFFFF),
        textActive = Color(0xFFFFFFFF),
        textDisabled = palette.textDisabled
    )
}

internal fun buildCheckboxTokens(palette: NativePalette): NativeCheckboxTokens {
    // Only the border reacts to interaction: an unchecked box keeps palette.border at rest but
    // turns primary on hover and press. Once checked, the fill and the border are primary in every
    // state. In dark mode the mark uses palette.card, so the check stands out against the primary
    // fill rather than using white as in light mode.
    return NativeCheckboxTokens(
        box = NativeInteractionColors(
            rest = if (palette.isDark) Color(0x00000000) else palette.card,
            hover = if (palette.isDark) Color(0x00000000) else palette.card,
            pressed = if (palette.isDark) Color(0x00000000) else palette.card
        ),
        boxChecked = NativeInteractionColors(
            rest = palette.primary,
            hover = palette.primary,
            pressed = palette.primary
        ),
        boxDisabled = if (palette.isDark) Color(0x0FFFFFFF) else Color(0xFFFAFAFC),
        border = NativeInteractionColors(
            rest = palette.border,
            hover = palette.primary,
            pressed = palette.primary
        ),
        borderChecked = NativeInteractionColors(
            rest = palette.primary,
            hover = palette.primary,
            pressed = palette.primary
        ),
        borderDisabled = palette.border,
        focusRing = palette.primary.copy(alpha = 0.3f),
        mark = if (palette.isDark) palette.card else Color(0xFFFFFFFF),
        markDisabled = palette.textDisabled,
        label = palette.text,
        labelDisabled = palette.textDisabled
    )
}

internal fun buildRadioTokens(palette: NativePalette): NativeRadioTokens {
    // The button background is built once because the light-mode checked background reuses its
    // rest color a few lines below. In dark mode every state is transparent.
    val buttonBackground = if (palette.isDark) {
        NativeInteractionColors(
            rest = Color.Transparent,
            hover = Color.Transparent,
            pressed = Color.Transparent
        )
    } else {
        // Light mode gives opaque white in all three states, so hovering or pressing does not
        // change the background.
        NativeInteractionColors(
            rest = Color(0xFFFFFFFF),
            hover = Color(0xFFFFFFFF),
            pressed = Color(0xFFFFFFFF)
        )
    }
    // In light mode a checked button keeps its resting background.
    val buttonBackgroundChecked = if (palette.isDark) palette.primary else buttonBackground.rest
    // This value also becomes buttonBorderDisabled, so a disabled button keeps the border it has
    // at rest.
    val buttonBorderRest = if (palette.isDark) Color.White.copy(alpha = 0.1f) else palette.border
    // In light mode the hover and pressed border stays palette.border. There, hover feedback comes
    // only from buttonText turning primary.
    val buttonBorderHover = if (palette.isDark) palette.primary else palette.border
    // Dark mode puts black text on the primary checked fill. Light mode keeps a white background
    // and colors the text primary instead.
    val buttonTextChecked = if (palette.isDark) Color.Black else palette.primary
    // Checked and unchecked dots share this background, so checking a dot changes only its border
    // and the inner dot.
    val dotBackground = if (palette.isDark) Color.Transparent else palette.card
    // Wherever a part has no interaction feedback, the same color is repeated for rest, hover and
    // pressed so that it fits the NativeInteractionColors shape.
    return NativeRadioTokens(
        dotBackground = NativeInteractionColors(
            rest = dotBackground,
            hover = dotBackground,
            pressed = dotBackground
        ),
        dotBackgroundChecked = NativeInteractionColors(
            rest = dotBackground,
            hover = dotBackground,
            pressed = dotBackground
        ),
        dotBorder = NativeInteractionColors(
            rest = palette.border,
            hover = palette.primary,
            pressed = palette.primary
        ),
        dotBorderChecked = NativeInteractionColors(
            rest = palette.primary,
            hover = palette.primary,
            pressed = palette.primary
        ),
        dotBackgroundDisabled = if (palette.isDark) Color(0x0FFFFFFF) else Color(0xFFFAFAFC),
        dotBorderDisabled = palette.border,
        dotInner = palette.primary,
        dotInnerDisabled = palette.border,
        focusRing = palette.primary.copy(alpha = if (palette.isDark) 0.3f else 0.2f),
        label = palette.text,
        labelDisabled = palette.textDisabled,
        buttonBackground = buttonBackground,
        buttonBackgroundChecked = NativeInteractionColors(
            rest = buttonBackgroundChecked,
            hover = buttonBackgroundChecked,
            pressed = buttonBackgroundChecked
        ),
        buttonBorder = NativeInteractionColors(
            rest = buttonBorderRest,
            hover = buttonBorderHover,
            pressed = buttonBorderHover
        ),
        buttonBorderChecked = NativeInteractionColors(
            rest = palette.primary,
            hover = palette.primary,
            pressed = palette.primary
        ),
        buttonText = NativeInteractionColors(
            rest = palette.text,
            hover = palette.primary,
            pressed = palette.primary
        ),
        buttonTextChecked = NativeInteractionColors(
            rest = buttonTextChecked,
            hover = buttonTextChecked,
            pressed = buttonTextChecked
        ),
        buttonBackgroundDisabled = if (palette.isDark) Color(0x0FFFFFFF) else Color(0xFFF5F5F7),
        buttonBorderDisabled = buttonBorderRest,
        buttonTextDisabled = palette.textDisabled
    )
}

internal fun buildRateTokens(palette: NativePalette): NativeRateTokens {
    // Only the two item colors depend on the mode. The three sizes are fixed and grow by 4 dp per
    // step: 16, 20 and 24 dp.
    return NativeRateTokens(
        itemColor = if (palette.isDark) Color(0x33FFFFFF) else Color(0x24000000),
        itemColorActive = if (palette.isDark) Color(0xFFCCAA33) else Color(0xFFFFCC33),
        itemSizeSmall = 16.dp,
        itemSizeMedium = 20.dp,
        itemSizeLarge = 24.dp
    )
}

internal fun buildSliderTokens(palette: NativePalette): NativeSliderTokens {
    // Pressing is the one state that changes colors. The rail pressed color differs slightly from
    // rest and hover. The fill turns primaryPressed in both modes, even though dark mode uses
    // primarySuppl at rest. The thumb border alpha rises on press. disabledOpacity is a plain
    // Float, 0.38 in dark and 0.5 in light mode, and is kept separate from fillDisabled, which
    // already carries its own alpha.
    return NativeSliderTokens(
        rail = NativeInteractionColors(
            rest = if (palette.isDark) Color(0x24FFFFFF) else Color(0x14000000),
            hover = if (palette.isDark) Color(0x24FFFFFF) else Color(0x14000000),
            pressed = if (palette.isDark) Color(0x1FFFFFFF) else Color(0x18000000)
        ),
        railDisabled = if (palette.isDark) Color(0x14FFFFFF) else Color(0x12000000),
        fill = NativeInteractionColors(
            rest = if (palette.isDark) palette.primarySuppl else palette.primary,
            hover = if (palette.isDark) palette.primarySuppl else palette.primary,
            pressed = palette.primaryPressed
        ),
        fillDisabled = if (palette.isDark) palette.primarySuppl.copy(alpha = 0.42f) else palette.primary.copy(alpha = 0.36f),
        disabledOpacity = if (palette.isDark) 0.38f else 0.5f,
        thumbBackground = Color(0xFFFFFFFF),
        thumbBorder = NativeInteractionColors(
            rest = if (palette.isDark) Color(0x24FFFFFF) else Color(0x24000000),
            hover = if (palette.isDark) Color(0x24FFFFFF) else Color(0x24000000),
            pressed = if (palette.isDark) Color(0x38FFFFFF) else Color(0x38000000)
        ),
        thumbDisabledBackground = if (palette.isDark) Color(0xFFD6D6DB) else Color(0xFFF4F5F7),
        thumbDisabledBorder = palette.border,
        focusRing = palette.primary.copy(alpha = if (palette.isDark) 0.3f else 0.22f),
        tooltipBackground = if (palette.isDark) Color(0xFF48484E) else Color(0xFF1F1F23),
        tooltipBorder = if (palette.isDark) Color(0x2BFFFFFF) else Color.Transparent,
        tooltipText = Color.White,
        mark = if (palette.isDark) Color(0x52FFFFFF) else Color(0x33000000),
        markActive = if (palette.isDark) palette.primaryHover else palette.primary,
        markDisabled = palette.textDisabled,
        markText = palette.textMuted,
        markTextActive = if (palette.isDark) palette.text else palette.primaryPressed,
        markTextDisabled = palette.textDisabled
    )
}

internal fun buildMessageTypeTokens(
    palette: NativePalette,
    accent: Color
): NativeMessageTypeTokens {
    // The accent drives the border, the icon background and the icon, and only its alpha depends
    // on the mode. In dark mode the border uses 0.64 and the icon background 0.34; in light mode
    // they use 0.42 and 0.2. The background ignores the accent, so every severity shares one
    // surface.
    return NativeMessageTypeTokens(
        border = accent.copy(alpha = if (palette.isDark) 0.64f else 0.42f),
        background = if (palette.isDark) Color(0xFF48484E) else Color(0xFFFFFFFF),
        iconBackground = accent.copy(alpha = if (palette.isDark) 0.34f else 0.2f),
        icon = accent
    )
}

internal fun buildMessageTokens(palette: NativePalette): NativeMessageTokens {
    // Each of the four severities goes through the same type builder with its own palette color.
    // Unlike notifications, there is no neutral default variant.
    return NativeMessageTokens(
        info = buildMessageTypeTokens(palette, palette.info),
        success = buildMessageTypeTokens(palette, palette.success),
        warning = buildMessageTypeTokens(palette, palette.warning),
        error = buildMessageTypeTokens(palette, palette.error),
        closeIcon = palette.textMuted,
        closeIconHover = palette.text
    )
}

/**
 * Works like the message type builder, but the accent is nullable, and a null accent chooses a
 * neutral style.
 */
internal fun buildNotificationTypeTokens(
    palette: NativePalette,
    accent: Color?
): NativeNotificationTypeTokens {
    // The surface is computed once so that the neutral and accented variants share the same
    // background.
    val surface = if (palette.isDark) Color(0xFF48484E) else Color(0xFFFFFFFF)
    // A null accent takes its border and icon color from the palette, which gives the default
    // notification style.
    return if (accent == null) {
        NativeNotificationTypeTokens(
            border = palette.border,
            background = surface,
            iconBackground = if (palette.isDark) Color(0x1AFFFFFF) else Color(0xFFF3F3F5),
            icon = palette.textMuted
        )
    } else {
        // The accent alphas here (0.56/0.24 in dark mode, 0.4/0.16 in light mode) are lower than
        // the message builder's 0.64/0.34 and 0.42/0.2, so notifications are tinted more softly.
        NativeNotificationTypeTokens(
            border = accent.copy(alpha = if (palette.isDark) 0.56f else 0.4f),
            background = surface,
            iconBackground = accent.copy(alpha = if (palette.isDark) 0.24f else 0.16f),
            icon = accent
        )
    }
}

internal fun buildNotificationTokens(palette: NativePalette): NativeNotificationTokens {
    // The default variant passes null, so it takes the neutral branch of
    // buildNotificationTypeTokens.
    return NativeNotificationTokens(
        default = buildNotificationTypeTokens(palette, null),
        info = buildNotificationTypeTokens(palette, palette.info),
        success = buildNotificationTypeTokens(palette, palette.success),
        warning = buildNotificationTypeTokens(palette, palette.warning),
        error = buildNotificationTypeTokens(palette, palette.error),
        closeIcon = palette.textMuted,
        closeIconHover = palette.text
    )
}

internal fun buildDialogTokens(palette: NativePalette): NativeDialogTokens {
    // The mask is darker in dark mode (alpha 0x99) than in light mode (0x66). The close button's
    // hover border is transparent, so hover shows only the background tint.
    return NativeDialogTokens(
        mask = if (palette.isDark) Color(0x99000000) else Color(0x66000000),
        panelBackground = if (palette.isDark) Color(0xFF2C2C32) else Color(0xFFFFFFFF),
        panelBorder = if (palette.isDark) Color(0x17FFFFFF) else Color(0xFFEFEFF5),
        panelShadow = palette.shadow,
        closeBackgroundHover = if (palette.isDark) Color(0x1FFFFFFF) else Color(0x17000000),
        closeBorderHover = Color.Transparent,
        closeIcon = palette.textMuted,
        closeIconHover = palette.text
    )
}

internal fun buildModalTokens(palette: NativePalette): NativeModalTokens {
    // Unlike the dialog mask, this mask is fixed black at alpha 0.4 in both modes. The dark panel
    // color here matches the dialog's dark panelBackground.
    return NativeModalTokens(
        maskColor = Color.Black.copy(alpha = 0.4f),
        color = if (palette.isDark) Color(0xFF2C2C32) else Color.White,
        textColor = palette.text,
        boxShadow = palette.shadow
    )
}
