/*
 * Groups the colors, spacings, close-button sizes and title typography a drawer is drawn with into
 * one value. No field has a default, so a full set is always required, and variants can be made
 * with copy.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * With data-class equality, this marking lets Compose skip recomposition when an equal token set
 * is passed again.
 */
@Immutable
data class NativeDrawerTokens(
    val maskColor: Color,
    val color: Color,
    val textColor: Color,
    val titleTextColor: Color,
    val boxShadow: Color,
    val dividerColor: Color,
    val closeIconColor: Color,
    val closeIconColorHover: Color,
    val closeIconColorPressed: Color,
    val closeColorHover: Color,
    val closeColorPressed: Color,
    val resizableTriggerColorHover: Color,
    val borderRadius: Dp,
    val bodyPaddingVertical: Dp,
    val bodyPaddingHorizontal: Dp,
    val headerPaddingVertical: Dp,
    val headerPaddingHorizontal: Dp,
    val footerPaddingVertical: Dp,
    val footerPaddingHorizontal: Dp,
    val titleFontSize: TextUnit,
    val titleFontWeight: Int,
    val closeSize: Dp,
    val closeIconSize: Dp,
    val closeBorderRadius: Dp,
    val lineHeight: Float,
)
