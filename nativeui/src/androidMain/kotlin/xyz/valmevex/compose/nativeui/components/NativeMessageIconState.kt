/*
 * Holds the message type, custom-icon flag and colour that decide which icon is shown.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

private data class NativeMessageIconState(
    val type: NativeMessageType,
    val hasCustomIcon: Boolean,
    val color: Color,
)
