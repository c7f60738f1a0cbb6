/*
 * Groups the step component's theme tokens into one immutable value: one status token set for each
 * step state (process, finish, error, wait), plus fonts, indicator sizes and spacing, most with
 * small and medium size variants.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Immutable
public data class NativeStepsTokens(
    val process: NativeStepsStatusTokens,
    val finish: NativeStepsStatusTokens,
    val error: NativeStepsStatusTokens,
    val wait: NativeStepsStatusTokens,
    val stepHeaderFontWeight: Int,
    val stepHeaderFontSizeSmall: TextUnit,
    val stepHeaderFontSizeMedium: TextUnit,
    val indicatorIndexFontSizeSmall: TextUnit,
    val indicatorIndexFontSizeMedium: TextUnit,
    val indicatorSizeSmall: Dp,
    val indicatorSizeMedium: Dp,
    val indicatorIconSizeSmall: Dp,
    val indicatorIconSizeMedium: Dp,
    val indicatorBorderWidth: Dp,
    val splitorWidth: Dp,
    val splitorMarginHorizontal: Dp,
    val contentMarginLeft: Dp,
    val descriptionMarginTop: Dp,
    val verticalDescriptionMarginTop: Dp,
    val verticalItemMarginBottom: Dp,
    val verticalSplitorOvershoot: Dp,
    val descriptionFontSize: TextUnit,
    val descriptionLineHeight: TextUnit,
)
