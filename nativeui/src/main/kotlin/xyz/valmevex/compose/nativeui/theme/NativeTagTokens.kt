/*
 * Holds the theme values for tags: one color set per tag type, shared interaction colors for
 * checkable and checked tags, and heights, font sizes, close-button sizes and close-icon sizes in
 * four size steps from tiny to large.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
public data class NativeTagTokens(
    val default: NativeTagTypeTokens,
    val primary: NativeTagTypeTokens,
    val info: NativeTagTypeTokens,
    val success: NativeTagTypeTokens,
    val warning: NativeTagTypeTokens,
    val error: NativeTagTypeTokens,
    val checkableText: NativeInteractionColors,
    val checkedText: Color,
    val checkableBackground: NativeInteractionColors,
    val checkedBackground: NativeInteractionColors,
    val disabledOpacity: Float,
    val borderRadius: Dp,
    val closeBorderRadius: Dp,
    val fontWeightStrong: Int,
    val heightTiny: Dp,
    val heightSmall: Dp,
    val heightMedium: Dp,
    val heightLarge: Dp,
    val fontSizeTiny: TextUnit,
    val fontSizeSmall: TextUnit,
    val fontSizeMedium: TextUnit,
    val fontSizeLarge: TextUnit,
    val closeSizeTiny: Dp,
    val closeSizeSmall: Dp,
    val closeSizeMedium: Dp,
    val closeSizeLarge: Dp,
    val closeIconSizeTiny: Dp,
    val closeIconSizeSmall: Dp,
    val closeIconSizeMedium: Dp,
    val closeIconSizeLarge: Dp,
)
