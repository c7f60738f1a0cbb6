/*
 * Groups gradient text styling: one font weight and rotation angle shared by every tone, plus
 * start and end colors for five tones.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeGradientTextTokens(
    val fontWeight: Int,
    val rotateDegrees: Float,
    val primaryTone: NativeGradientTextToneTokens,
    val infoTone: NativeGradientTextToneTokens,
    val successTone: NativeGradientTextToneTokens,
    val warningTone: NativeGradientTextToneTokens,
    val errorTone: NativeGradientTextToneTokens,
)
