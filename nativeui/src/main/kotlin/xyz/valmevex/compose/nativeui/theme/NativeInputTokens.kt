/*
 * Groups an input's colors: border and background each in rest, hover and disabled variants, plus
 * a hover outline, a focus ring and per-state clear colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeInputTokens(
    val border: Color,
    val borderHover: Color,
    val borderDisabled: Color,
    val background: Color,
    val backgroundHover: Color,
    val backgroundDisabled: Color,
    val hoverOutline: Color,
    val focusRing: Color,
    val clearBackground: NativeInteractionColors,
    val clearIcon: NativeInteractionColors,
)
