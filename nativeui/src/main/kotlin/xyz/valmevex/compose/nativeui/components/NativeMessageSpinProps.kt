/*
 * Optional spin settings for a message. Every field defaults to null, meaning no value was given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class NativeMessageSpinProps(
    val strokeWidth: Float? = null,
    val color: Color? = null,
    val scale: Float? = null,
    val size: Dp? = null,
    val durationMillis: Int? = null,
)
