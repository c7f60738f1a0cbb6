/*
 * Fill, border and text colors for a tag, each defaulting to null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

data class NativeTagColor(
    val color: Color? = null,
    val borderColor: Color? = null,
    val textColor: Color? = null
)
