/*
 * Holds optional palette, metrics, motion and component theme overrides in one immutable value;
 * every group defaults to null.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeThemeOverrides(
    val paletteOverrides: NativePaletteOverrides? = null,
    val metricsOverrides: NativeMetricsOverrides? = null,
    val motionOverrides: NativeMotionOverrides? = null,
    val componentThemeOverrides: NativeComponentThemeOverrides? = null,
)
