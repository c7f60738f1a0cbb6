/*
 * Holds the colors for the loading and error states and the bar height.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Immutable
data class NativeLoadingBarTokens(
    val loadingColor: Color,
    val errorColor: Color,
    val height: Dp,
)
