/*
 * Holds the dimensions and integer sp text size used to size and draw a radio control.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeRadioSpec(
    val dotSize: Dp,
    val innerDotSize: Dp,
    val textSizeSp: Int,
    val buttonHeight: Dp,
    val buttonHorizontalPadding: Dp,
    val buttonRadius: Dp,
)
