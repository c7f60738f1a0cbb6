/*
 * Holds one alert style as a single immutable value: text sizes, corner radius, padding and icon
 * and close-button geometry are shared, while each of the five tone fields supplies its own
 * colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
public data class NativeAlertTokens(
    val defaultTone: NativeAlertToneTokens,
    val infoTone: NativeAlertToneTokens,
    val successTone: NativeAlertToneTokens,
    val warningTone: NativeAlertToneTokens,
    val errorTone: NativeAlertToneTokens,
    val fontSize: TextUnit,
    val lineHeight: TextUnit,
    val titleFontSize: TextUnit,
    val titleLineHeight: TextUnit,
    val titleFontWeight: Int,
    val borderRadius: Dp,
    val padding: Dp,
    val titleContentGap: Dp,
    val iconSize: Dp,
    val iconMarginStart: Dp,
    val iconMarginTop: Dp,
    val iconMarginEnd: Dp,
    val closeSize: Dp,
    val closeIconSize: Dp,
    val closeMarginTop: Dp,
    val closeMarginEnd: Dp,
)
