/*
 * Pairs the start and end colors of one gradient text tone.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeGradientTextToneTokens(
    val colorStart: Color,
    val colorEnd: Color,
)
