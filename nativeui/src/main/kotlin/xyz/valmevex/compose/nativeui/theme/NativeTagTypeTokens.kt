/*
 * Groups the fill, border, text and close-control colors one tag variant uses, with hover and
 * pressed colors only for the close control.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeTagTypeTokens(
    val color: Color,
    val colorBordered: Color,
    val border: Color,
    val text: Color,
    val closeIcon: Color,
    val closeIconHover: Color,
    val closeIconPressed: Color,
    val closeColorHover: Color,
    val closeColorPressed: Color,
)
