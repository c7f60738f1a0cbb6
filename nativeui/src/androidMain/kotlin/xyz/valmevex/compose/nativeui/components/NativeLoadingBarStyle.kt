/*
 * Carries optional loading and error colors and a bar height, defaulting to null and an
 * unspecified height.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Immutable
data class NativeLoadingBarStyle(
    val loadingColor: Color? = null,
    val errorColor: Color? = null,
    val height: Dp = Dp.Unspecified,
)
