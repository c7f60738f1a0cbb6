/*
 * Groups the colors one alert tone uses, including the close button's rest, hover and pressed
 * colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
public data class NativeAlertToneTokens(
    val color: Color,
    val borderColor: Color,
    val iconColor: Color,
    val titleTextColor: Color,
    val contentTextColor: Color,
    val closeIconColor: Color,
    val closeIconColorHover: Color,
    val closeIconColorPressed: Color,
    val closeColorHover: Color,
    val closeColorPressed: Color,
)
