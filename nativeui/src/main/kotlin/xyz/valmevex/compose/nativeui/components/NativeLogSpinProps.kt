/*
 * Spinner options: nullable stroke color and width, plus scale and radius defaults.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

data class NativeLogSpinProps(
    val stroke: Color? = null,
    val strokeWidth: Float? = null,
    val scale: Float = 0.85f,
    val radius: Float = 100f,
)
