package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.components.NativeCodeHighlightColors

/**
 * Semantic tokens for code display: text styling, line numbers, a muted mono color
 * and the hue colors used for syntax highlighting.
 */
@Immutable
public data class NativeCodeTokens(
    public val textColor: Color,
    public val fontSize: TextUnit,
    public val fontWeightStrong: Int,
    public val lineNumberTextColor: Color,
    public val mono3: Color,
    public val hue1: Color,
    public val hue2: Color,
    public val hue3: Color,
    public val hue4: Color,
    public val hue5: Color,
    public val hue52: Color,
    public val hue6: Color,
    public val hue62: Color,
) {
    /** Converts to the value-type [NativeCodeHighlightColors]. */
    public fun toHighlightColors(): NativeCodeHighlightColors =
        NativeCodeHighlightColors(
            textColor,
            mono3,
            hue3,
            hue5,
            hue1,
            hue4,
            hue62,
            hue6,
            hue2,
        )
}
