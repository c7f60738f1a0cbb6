/*
 * Gives composable code one place to read the current theme values. Each property returns what its
 * composition local holds at the call site, so results follow the nearest enclosing provider.
 * Outside any provider, results come from the locals' own defaults.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object NativeThemeDefaults {
    val config: NativeResolvedConfig
        @Composable @ReadOnlyComposable
        get() = LocalNativeResolvedConfig.current

    val palette: NativePalette
        @Composable @ReadOnlyComposable
        get() = LocalNativePalette.current

    val metrics: NativeMetrics
        @Composable @ReadOnlyComposable
        get() = LocalNativeMetrics.current

    val motion: NativeMotion
        @Composable @ReadOnlyComposable
        get() = LocalNativeMotion.current

    val semantic: NativeSemanticTokens
        @Composable @ReadOnlyComposable
        get() = LocalNativeSemantic.current

    val componentDefaults: NativeComponentDefaults
        @Composable @ReadOnlyComposable
        get() = LocalNativeComponentDefaults.current

    val locale: NativeLocale
        @Composable @ReadOnlyComposable
        get() = LocalNativeLocale.current
}
