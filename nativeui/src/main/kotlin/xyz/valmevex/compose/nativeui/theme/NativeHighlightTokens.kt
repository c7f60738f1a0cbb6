package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors for highlight marks and the text drawn on them. */
@Immutable
data class NativeHighlightTokens(
    val markColor: Color,
    val markTextColor: Color,
)
