/*
 * Groups all button styling values into one immutable record: six per-tone color sets, default
 * solid interaction colors, disabled colors, and paired hover/pressed overlay alphas and
 * start/hold ripple alphas, each split into default and accent variants.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeButtonTokens(
    val defaultTone: NativeButtonToneTokens,
    val primaryTone: NativeButtonToneTokens,
    val infoTone: NativeButtonToneTokens,
    val successTone: NativeButtonToneTokens,
    val warningTone: NativeButtonToneTokens,
    val errorTone: NativeButtonToneTokens,
    val defaultSolidBackground: NativeInteractionColors,
    val defaultSolidBorder: NativeInteractionColors,
    val defaultSolidText: NativeInteractionColors,
    val disabledSolidBackground: Color,
    val disabledSubtleBackground: Color,
    val disabledText: Color,
    val overlayDefaultHoverAlpha: Float,
    val overlayDefaultPressedAlpha: Float,
    val overlayAccentHoverAlpha: Float,
    val overlayAccentPressedAlpha: Float,
    val rippleDefaultStartAlpha: Float,
    val rippleDefaultHoldAlpha: Float,
    val rippleAccentStartAlpha: Float,
    val rippleAccentHoldAlpha: Float,
)
