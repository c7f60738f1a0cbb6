/*
 * Holds four modal colors; boxShadow is a plain Color, not a full shadow spec.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeModalTokens(
    val maskColor: Color,
    val color: Color,
    val textColor: Color,
    val boxShadow: Color,
)
