/*
 * Defines default light and dark palettes, metrics and motion values, plus alias names for the
 * palettes. Every constructor gets its arguments by position, so reordering a model's parameters
 * silently shifts these values. Colors are ARGB hex literals, and the leading Boolean is false for
 * light and true for dark.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ── Default token values ────────────────────────────────────────────────────

// Light palette.
val LightPalette = NativePalette(
    false,
    Color(0xFFFFFFFF),
    Color(0xFFFFFFFF),
    Color(0xFFFAFAFC),
    Color(0xFFF3F3F5),
    Color(0xFFE0E0E6),
    Color(0xFF36AD6A),
    Color(0xFF333639),
    Color(0xFF767C82),
    Color(0xFFC2C2C7),
    Color(0xFF18A058),
    Color(0xFF36AD6A),
    Color(0xFF0C7A43),
    Color(0xFF36AD6A),
    Color(0xFF2080F0),
    Color(0xFF18A058),
    Color(0xFFF0A020),
    Color(0xFFD03050),
    Color(0x1A000000),
)

// Dark palette.
val DarkPalette = NativePalette(
    true,
    Color(0xFF101014),
    Color(0xFF18181C),
    Color(0xFF24242A),
    Color(0x17FFFFFF),
    Color(0x3DFFFFFF),
    Color(0xFF63E2B7),
    Color(0xFFD1D1D6),
    Color(0xFF85858A),
    Color(0xFF616166),
    Color(0xFF63E2B7),
    Color(0xFF7FE7C4),
    Color(0xFF5ACEA7),
    Color(0xFF2A947D),
    Color(0xFF70C0E8),
    Color(0xFF63E2B7),
    Color(0xFFF2C97D),
    Color(0xFFE88080),
    Color(0x29000000),
)

// ── Aliases ─────────────────────────────────────────────────────────────────
val NativeLightPalette: NativePalette = LightPalette
/**
 * Alias points at the same instance as DarkPalette, so both names always give identical values.
 */
val NativeDarkPalette: NativePalette = DarkPalette
/**
 * Eight dp sizes, matched to NativeMetrics parameters purely by order.
 */
val DefaultMetrics = NativeMetrics(
    2.dp,
    3.dp,
    4.dp,
    8.dp,
    24.dp,
    28.dp,
    34.dp,
    40.dp,
)
/**
 * Three Int values by position; 1_600 is Kotlin's underscore form of 1600.
 */
val DefaultMotion = NativeMotion(
    150,
    300,
    1_600,
)
