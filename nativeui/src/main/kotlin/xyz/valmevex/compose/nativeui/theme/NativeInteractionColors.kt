/*
 * Holds one color for each interaction state: rest, hover and pressed.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeInteractionColors(
    val rest: Color,
    val hover: Color,
    val pressed: Color,
)
