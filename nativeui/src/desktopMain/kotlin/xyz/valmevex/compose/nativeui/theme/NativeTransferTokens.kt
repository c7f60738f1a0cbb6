/*
 * Groups the colors a transfer component draws with: frame, divider, list background, header and
 * item text, item hover, and the close button, where each text color has a disabled variant.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeTransferTokens(
    val border: Color,
    val divider: Color,
    val listBackground: Color,
    val headerText: Color,
    val headerTextDisabled: Color,
    val headerExtraText: Color,
    val headerExtraTextDisabled: Color,
    val itemText: Color,
    val itemTextDisabled: Color,
    val itemHover: Color,
    val closeBackgroundHover: Color,
    val closeBackgroundPressed: Color,
    val closeIcon: Color,
    val closeIconHover: Color,
    val closeIconPressed: Color,
)
