/*
 * Optional loading and error colors plus a bar height, where null or Dp.Unspecified marks an unset
 * value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Immutable
data class NativeLoadingBarStyle(
    val loadingColor: Color? = null,
    val errorColor: Color? = null,
    val height: Dp = Dp.Unspecified
)
