/*
 * Groups a message type, whether it has a custom icon, and its color.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

internal data class NativeMessageIconState(
    val type: NativeMessageType,
    val hasCustomIcon: Boolean,
    val color: Color
)
