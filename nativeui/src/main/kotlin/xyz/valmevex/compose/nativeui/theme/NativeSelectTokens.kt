/*
 * Holds the styling values for a select control and its drop-down menu as one bundle. It covers
 * colors for the menu, options, tags, group labels and empty text, and font sizes in four steps
 * for both the field and the menu. It also holds paddings and sizes for single and multiple modes,
 * suffix icons, loading and header actions. It has no behavior of its own, and callers read the
 * fields directly.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
data class NativeSelectTokens(
    val menuBackground: Color,
    val menuBorder: Color,
    val optionHover: Color,
    val optionSelectedBackground: Color,
    val optionSelectedText: Color,
    val optionDisabledText: Color,
    val tagBackground: Color,
    val tagBorder: Color,
    val tagText: Color,
    val groupText: Color,
    val emptyText: Color,
    val fontSizeTiny: TextUnit,
    val fontSizeSmall: TextUnit,
    val fontSizeMedium: TextUnit,
    val fontSizeLarge: TextUnit,
    val menuFontSizeTiny: TextUnit,
    val menuFontSizeSmall: TextUnit,
    val menuFontSizeMedium: TextUnit,
    val menuFontSizeLarge: TextUnit,
    val paddingSingleStart: Dp,
    val paddingSingleEnd: Dp,
    val paddingMultipleStart: Dp,
    val paddingMultipleEnd: Dp,
    val paddingMultipleTop: Dp,
    val paddingMultipleBottom: Dp,
    val suffixRight: Dp,
    val suffixReservedWidth: Dp,
    val arrowSize: Dp,
    val clearSize: Dp,
    val menuVerticalPadding: Dp,
    val menuOptionHorizontalPadding: Dp,
    val menuOptionCheckExtraWidth: Dp,
    val menuOptionBackgroundInset: Dp,
    val menuMaxOptionCount: Float,
    val loadingSize: Dp,
    val loadingPaddingHorizontal: Dp,
    val loadingPaddingVertical: Dp,
    val headerActionPaddingHorizontal: Dp,
    val headerActionPaddingVertical: Dp,
)
