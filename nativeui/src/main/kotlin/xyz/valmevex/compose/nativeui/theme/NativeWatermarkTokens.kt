package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * # NativeWatermarkTokens
 *
 * 水印组件 Token
 */
@Immutable
data class NativeWatermarkTokens(
    val fontColor: Color,
    val fontFamily: FontFamily?,
)
