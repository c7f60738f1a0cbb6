/*
 * Optional toolbar styling: all five fields default to null, so callers set only those they need.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

public data class NativeImageToolbarStyle(
    val color: Color? = null,
    val iconColor: Color? = null,
    val borderRadius: Dp? = null,
    val shadowElevation: Dp? = null,
    val shadowColor: Color? = null,
)
