/*
 * Holds the circle border and icon colors for one timeline tone.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeTimelineToneTokens(
    val circleBorder: Color,
    val iconColor: Color,
)
