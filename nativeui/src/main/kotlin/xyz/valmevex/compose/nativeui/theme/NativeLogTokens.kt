/*
 * Groups the loader's font size, text, fill and border colors, border width and height, plus a
 * loading color, into one value.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * No field has a default, so every value must be passed.
 */
@Immutable
data class NativeLogTokens(
val loaderFontSize: TextUnit,
val loaderTextColor: Color,
val loaderColor: Color,
val loaderBorderColor: Color,
val loaderBorderWidth: Dp,
val loaderHeight: Dp,
val loadingColor: Color,
)
