package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic color palette.
 */
@Immutable
data class NativePalette(
    val isDark: Boolean,
    val body: Color,
    val card: Color,
    val cardAlt: Color,
    val cardPressed: Color,
    val border: Color,
    val borderHover: Color,
    val text: Color,
    val textMuted: Color,
    val textDisabled: Color,
    val primary: Color,
    val primaryHover: Color,
    val primaryPressed: Color,
    val primarySuppl: Color,
    val info: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
    val shadow: Color,
)
