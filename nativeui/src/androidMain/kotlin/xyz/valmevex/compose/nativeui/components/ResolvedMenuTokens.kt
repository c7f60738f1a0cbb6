/*
 * Holds one resolved color for each part and state of a menu: backgrounds, text, icons and arrows
 * by hover, active, child-active, disabled or collapsed state, plus group text, divider and
 * horizontal-menu colors.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

internal data class ResolvedMenuTokens(
    val hoverBackground: Color, val activeBackground: Color, val collapsedActiveBackground: Color,
    val text: Color, val textHover: Color, val textActive: Color, val textChildActive: Color, val textDisabled: Color,
    val icon: Color, val iconHover: Color, val iconActive: Color, val iconChildActive: Color, val collapsedIcon: Color,
    val arrow: Color, val arrowHover: Color, val arrowActive: Color, val arrowChildActive: Color,
    val groupText: Color, val divider: Color, val horizontalText: Color,
    val horizontalTextHover: Color, val horizontalTextActive: Color, val horizontalIndicator: Color
)
