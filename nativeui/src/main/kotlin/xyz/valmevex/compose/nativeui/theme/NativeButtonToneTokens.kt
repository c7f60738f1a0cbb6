/*
 * One tone's immutable color set: an accent with hover and pressed variants, plus on-solid, ripple
 * and shadow colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeButtonToneTokens(
    val accent: Color,
    val accentHover: Color,
    val accentPressed: Color,
    val onSolid: Color,
    val ripple: Color,
    val shadow: Color,
)
