/*
 * Holds message colors: one NativeMessageTypeTokens set for each of the four message kinds, plus
 * the close icon's normal and hover colors.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
public data class NativeMessageTokens(
    val info: NativeMessageTypeTokens,
    val success: NativeMessageTypeTokens,
    val warning: NativeMessageTypeTokens,
    val error: NativeMessageTypeTokens,
    val closeIcon: Color,
    val closeIconHover: Color,
)
