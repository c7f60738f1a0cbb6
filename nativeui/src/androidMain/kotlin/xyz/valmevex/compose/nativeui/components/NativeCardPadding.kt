/*
 * Holds top, left and bottom padding for a native card, visible only in this file.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

private data class NativeCardPadding(
    val top: Dp,
    val left: Dp,
    val bottom: Dp,
)
