/*
 * Bundles spin drawing settings with defaults of 1.8 stroke width, scale 1, 5.5 dp radius and null
 * color.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class NativeSwitchSpinProps(
    val strokeWidth: Float = 1.8f,
    val color: Color? = null,
    val scale: Float = 1f,
    val radius: Dp = 5.5.dp
)
