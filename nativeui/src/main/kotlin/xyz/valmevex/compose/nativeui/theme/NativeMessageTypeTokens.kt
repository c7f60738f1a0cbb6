/*
 * Groups the four colors for one message kind, reused for info, success, warning and error.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
public data class NativeMessageTypeTokens(
    val border: Color,
    val background: Color,
    val iconBackground: Color,
    val icon: Color,
)
