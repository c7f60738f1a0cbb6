/*
 * Groups tree colors: node hover, pressed and active states, plus the arrow, text with its
 * disabled variant, loading, drop mark and line.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeTreeTokens(
    val nodeHover: Color,
    val nodePressed: Color,
    val nodeActive: Color,
    val arrow: Color,
    val text: Color,
    val textDisabled: Color,
    val loading: Color,
    val dropMark: Color,
    val line: Color,
)
