/*
 * Holds separate horizontal and vertical Dp spacing, compared by value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeFlexGap(
    val horizontal: Dp,
    val vertical: Dp,
)
