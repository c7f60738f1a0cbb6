/*
 * Holds the colors for a steps status display: indicator text, border and fill, the splitor,
 * header text and description text.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeStepsStatusTokens(
    val indicatorTextColor: Color,
    val indicatorBorderColor: Color,
    val indicatorColor: Color,
    val splitorColor: Color,
    val headerTextColor: Color,
    val descriptionTextColor: Color,
)
