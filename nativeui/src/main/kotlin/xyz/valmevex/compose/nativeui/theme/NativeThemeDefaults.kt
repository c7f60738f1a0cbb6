/*
 * Each getter returns the value that the nearest provider supplied to one composition local, read
 * at the call site. A getter can only run inside composition, and a composable that reads one
 * recomposes when that provided value changes.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object NativeThemeDefaults {
    val isThemeChange: Boolean
        /**
         * ReadOnlyComposable fits because the getter only reads a local and emits no UI, so
         * Compose can skip group bookkeeping for the call.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeThemeChange.current

    val config: NativeResolvedConfig
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeResolvedConfig.current

    val palette: NativePalette
        @Composable
        @ReadOnlyComposable
        get() = LocalNativePalette.current

    val metrics: NativeMetrics
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeMetrics.current

    val motion: NativeMotion
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeMotion.current

    val semantic: NativeSemanticTokens
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeSemantic.current

    val componentDefaults: NativeComponentDefaults
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeComponentDefaults.current

    val locale: NativeLocale
        @Composable
        @ReadOnlyComposable
        get() = LocalNativeLocale.current
}
