/*
 * Groups the resolved palette, metrics, motion, semantic tokens, overrides, component defaults,
 * locale and optional code highlighter into one immutable value.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.components.NativeCodeHighlighter

/**
 * Compose treats this as stable, so data-class equality lets readers skip recomposition for equal
 * configs.
 */
@Immutable
data class NativeResolvedConfig(
    val palette: NativePalette,
    val metrics: NativeMetrics,
    val motion: NativeMotion,
    val semantic: NativeSemanticTokens,
    val themeOverrides: NativeThemeOverrides,
    val componentDefaults: NativeComponentDefaults,
    val locale: NativeLocale,
    val codeHighlighter: NativeCodeHighlighter?,
)
