/*
 * Holds an optional Dp value for each of the four edges, all null by default.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp

@Stable
data class NativeFloatButtonPlacement(
    val left: Dp? = null,
    val right: Dp? = null,
    val top: Dp? = null,
    val bottom: Dp? = null,
)
