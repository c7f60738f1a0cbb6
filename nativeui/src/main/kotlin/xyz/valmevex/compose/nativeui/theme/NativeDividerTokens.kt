/*
 * Holds style values for horizontal and vertical dividers, including a titled form with side
 * lines.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Being a data class, variants can be made with copy() changing single fields.
 */
@Immutable
data class NativeDividerTokens(
    val color: Color,
    val textColor: Color,
    val fontWeight: Int,
    val fontSize: TextUnit,
    val lineWidth: Dp,
    val horizontalMarginTop: Dp,
    val horizontalMarginBottom: Dp,
    val titleMarginHorizontal: Dp,
    val titleSideLineWidth: Dp,
    val verticalHeight: Dp,
    val verticalMarginHorizontal: Dp,
)
