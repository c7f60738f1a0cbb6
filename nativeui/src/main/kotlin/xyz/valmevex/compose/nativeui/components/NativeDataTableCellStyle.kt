/*
 * Holds optional per-cell background color, text color and font weight; each defaults to null, so
 * a style can set any subset of them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Immutable
data class NativeDataTableCellStyle(
    val backgroundColor: Color? = null,
    val textColor: Color? = null,
    val fontWeight: FontWeight? = null,
)
