/*
 * Holds menu colors as two matching sets: the plain fields and, for each one, an inverted-prefixed
 * counterpart.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeMenuTokens(
val background: Color,
val border: Color,
val itemHover: Color,
val itemActive: Color,
val itemText: Color,
val itemTextActive: Color,
val itemTextDisabled: Color,
val groupText: Color,
val divider: Color,
val expandIcon: Color,
val invertedBackground: Color,
val invertedBorder: Color,
val invertedItemHover: Color,
val invertedItemActive: Color,
val invertedItemText: Color,
val invertedItemTextActive: Color,
val invertedItemTextDisabled: Color,
val invertedGroupText: Color,
val invertedDivider: Color,
val invertedExpandIcon: Color,
)
