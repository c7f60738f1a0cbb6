/*
 * Gathers the body and title text colors, font sizes, title weight, avatar margins and section
 * spacing for one themed element into one immutable value.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
data class NativeThingTokens(
    val textColor: Color,
    val titleTextColor: Color,
    val titleFontWeight: Int,
    val fontSize: TextUnit,
    val titleFontSize: TextUnit,
    val avatarMarginEnd: Dp,
    val avatarMarginTop: Dp,
    val headerToDescriptionGap: Dp,
    val sectionMarginTop: Dp,
)
