/*
 * Classifies a width in dp into four breakpoints; the composition local defaults to the wide
 * fallback when no provider sets it.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

val LocalNativeAdaptiveInfo: ProvidableCompositionLocal<NativeAdaptiveInfo> =
    staticCompositionLocalOf { NativeAdaptiveInfo.WideFallback }

// Infinite or undefined widths are treated as the widest layout.
fun nativeBreakpointForWidth(width: Dp): NativeBreakpoint =
    when {
        !width.value.isFinite() -> NativeBreakpoint.Wide
        // Checks run in ascending order, so 800.dp fails the 640 test and lands in Medium.
        width < 640.dp -> NativeBreakpoint.Compact
        width < 1024.dp -> NativeBreakpoint.Medium
        width < 1280.dp -> NativeBreakpoint.Expanded
        else -> NativeBreakpoint.Wide
    }
