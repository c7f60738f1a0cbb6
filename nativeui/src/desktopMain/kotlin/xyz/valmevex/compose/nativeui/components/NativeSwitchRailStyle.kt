/*
 * Groups optional switch rail colors, each defaulting to null so callers override only some.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

data class NativeSwitchRailStyle(
    val background: Color? = null,
    val border: Color? = null,
    val focusRing: Color? = null,
    val checkedTextColor: Color? = null,
    val uncheckedTextColor: Color? = null,
)
