/*
 * Holds the shared scrollbar rail insets, a drag dispatch interval and thumb colour selection, and
 * remembers a NativeScrollbarState that pairs a vertical and a horizontal ScrollState.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

internal val NativeScrollbarRailInlineInset = 2.dp

internal val NativeScrollbarRailEdgeInset = 4.dp

/**
 * Expressed in nanoseconds, so this is 72 ms.
 */
internal const val NativeLazyScrollbarDragDispatchIntervalNanos = 72_000_000L

@Composable
internal fun nativeScrollbarThumbColor(inverted: Boolean, hovered: Boolean): Color {
    val tokens = NativeThemeDefaults.semantic.scrollbar
    return when {
        // Inverted thumbs on a light palette use translucent white instead of the theme tokens.
        inverted && !NativeThemeDefaults.palette.isDark -> if (hovered) Color(0x66FFFFFF) else Color(0x4DFFFFFF)
        // Inverted thumbs on a dark palette also reach this branch and use the theme tokens.
        hovered -> tokens.colorHover
        else -> tokens.color
    }
}

@Composable
fun rememberNativeScrollbarState(
    verticalScrollState: ScrollState = rememberScrollState(),
    horizontalScrollState: ScrollState = rememberScrollState(),
): NativeScrollbarState = remember(verticalScrollState, horizontalScrollState) {
    NativeScrollbarState(
        verticalScrollState = verticalScrollState,
        horizontalScrollState = horizontalScrollState,
    )
}
