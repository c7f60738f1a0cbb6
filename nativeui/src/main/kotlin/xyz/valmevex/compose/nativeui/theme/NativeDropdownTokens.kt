/*
 * Holds the colors for a dropdown menu as one immutable value. Each slot (background, border,
 * option states, text states, group text, divider, chevron) appears twice: once plain and once
 * with an inverted prefix for the inverted scheme.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeDropdownTokens(
    val menuBackground: Color,
    val menuBorder: Color,
    val optionHover: Color,
    val optionActive: Color,
    val optionText: Color,
    val optionTextActive: Color,
    val optionTextChildActive: Color,
    val optionTextDisabled: Color,
    val groupText: Color,
    val divider: Color,
    val chevron: Color,
    val invertedMenuBackground: Color,
    val invertedMenuBorder: Color,
    val invertedOptionHover: Color,
    val invertedOptionActive: Color,
    val invertedOptionText: Color,
    val invertedOptionTextActive: Color,
    val invertedOptionTextChildActive: Color,
    val invertedOptionTextDisabled: Color,
    val invertedGroupText: Color,
    val invertedDivider: Color,
    val invertedChevron: Color,
)
