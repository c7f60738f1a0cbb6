package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Per-palette color overrides. A field left null means that color is not overridden.
 */
@Immutable
public data class NativePaletteOverrides(
    // Surfaces
    val body: Color? = null,
    val card: Color? = null,
    val cardAlt: Color? = null,
    val cardPressed: Color? = null,
    val border: Color? = null,
    val borderHover: Color? = null,
    // Typography
    val text: Color? = null,
    val textMuted: Color? = null,
    val textDisabled: Color? = null,
    // Primary
    val primary: Color? = null,
    val primaryHover: Color? = null,
    val primaryPressed: Color? = null,
    val primarySuppl: Color? = null,
    // Status
    val info: Color? = null,
    val success: Color? = null,
    val warning: Color? = null,
    val error: Color? = null,
    // Shadow
    val shadow: Color? = null,
)
