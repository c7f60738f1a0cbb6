/*
 * Bundles a popconfirm's font size, icon size, color and margins, and the gap between buttons;
 * every value is required, with no defaults.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
public data class NativePopconfirmTokens(
    val fontSize: TextUnit,
    val iconSize: Dp,
    val iconColor: Color,
    val iconMarginEnd: Dp,
    val actionMarginTop: Dp,
    val actionButtonGap: Dp,
)
