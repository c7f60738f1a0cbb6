/*
 * Bundles a width with its breakpoint, which is derived from the width unless passed explicitly,
 * and offers boolean checks against that breakpoint.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Stable
data class NativeAdaptiveInfo(
    val width: Dp,
    val breakpoint: NativeBreakpoint = nativeBreakpointForWidth(width),
) {
    val isCompact: Boolean get() = breakpoint == NativeBreakpoint.Compact
    val isMedium: Boolean get() = breakpoint == NativeBreakpoint.Medium
    val isExpanded: Boolean get() = breakpoint == NativeBreakpoint.Expanded
    val isWide: Boolean get() = breakpoint == NativeBreakpoint.Wide
    /**
     * Comparisons use enum declaration order, so Expanded and Wide also count as at least Medium.
     */
    val isAtLeastMedium: Boolean get() = breakpoint >= NativeBreakpoint.Medium
    val isAtLeastExpanded: Boolean get() = breakpoint >= NativeBreakpoint.Expanded

    companion object {
        /**
         * At 1280 dp the width already classifies as Wide, so width and breakpoint agree.
         */
        val WideFallback = NativeAdaptiveInfo(
            width = 1_280.dp,
            breakpoint = NativeBreakpoint.Wide,
        )
    }
}
