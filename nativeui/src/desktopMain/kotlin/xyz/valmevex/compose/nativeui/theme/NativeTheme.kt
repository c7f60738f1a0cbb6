/*
 * Publishes a resolved theme configuration to a Compose subtree through composition locals and
 * wraps that subtree in a Material theme built from it. NativeTheme resolves a full configuration
 * from the given settings, with dark mode choosing the default palette. NativeConfigProvider
 * instead merges a partial configuration into the nearest enclosing resolved one. Both pass the
 * result to ProvideNativeTheme, which publishes each part to its own local and maps the palette
 * and the bundled font onto Material. When there is no provider, every local falls back to
 * light-palette defaults.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.Font
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.nativeui_main_regular

/**
 * Fallback for reads with no provider above them: light palette, default metrics and motion, empty
 * overrides, zhCN locale and no code highlighter.
 */
private val DefaultResolvedConfig = resolveNativeConfig(
    palette               = lightPalette,
    metrics               = defaultMetrics,
    motion                = defaultMotion,
    overrides             = NativeThemeOverrides(),
    componentDefaults     = NativeComponentDefaults(),
    locale                = NativeLocale.zhCN(),
    codeHighlighterBundle = null,
)

/**
 * These are static locals, so providing a different value recomposes everything below the provider
 * rather than only the readers.
 */
val LocalNativeResolvedConfig    = staticCompositionLocalOf { DefaultResolvedConfig }
val LocalNativePalette           = staticCompositionLocalOf { lightPalette }
val LocalNativeMetrics           = staticCompositionLocalOf { defaultMetrics }
val LocalNativeMotion            = staticCompositionLocalOf { defaultMotion }
/**
 * This default is built straight from lightPalette when it is first read, not taken from
 * DefaultResolvedConfig.
 */
val LocalNativeSemantic          = staticCompositionLocalOf { buildSemanticTokens(lightPalette) }
val LocalNativeComponentDefaults = staticCompositionLocalOf { NativeComponentDefaults() }
val LocalNativeLocale            = staticCompositionLocalOf { NativeLocale.zhCN() }

// Material 默认字体层级，全部换成内置主字体
@Composable
private fun rememberNativeTypography(): Typography {
    // Font from compose resources is itself composable, so it is called outside remember and its
    // result is used as the key; a new font object rebuilds the typography.
    val nativeMainFont = Font(Res.font.nativeui_main_regular, weight = FontWeight.Normal)

    return remember(nativeMainFont) {
        val nativeMainFontFamily = FontFamily(nativeMainFont)
        // Each of the fifteen Material default styles is copied with only the font family swapped,
        // so sizes, weights and line heights stay at Material defaults.
        val base = Typography()
        Typography(
            displayLarge = base.displayLarge.copy(fontFamily = nativeMainFontFamily),
            displayMedium = base.displayMedium.copy(fontFamily = nativeMainFontFamily),
            displaySmall = base.displaySmall.copy(fontFamily = nativeMainFontFamily),
            headlineLarge = base.headlineLarge.copy(fontFamily = nativeMainFontFamily),
            headlineMedium = base.headlineMedium.copy(fontFamily = nativeMainFontFamily),
            headlineSmall = base.headlineSmall.copy(fontFamily = nativeMainFontFamily),
            titleLarge = base.titleLarge.copy(fontFamily = nativeMainFontFamily),
            titleMedium = base.titleMedium.copy(fontFamily = nativeMainFontFamily),
            titleSmall = base.titleSmall.copy(fontFamily = nativeMainFontFamily),
            bodyLarge = base.bodyLarge.copy(fontFamily = nativeMainFontFamily),
            bodyMedium = base.bodyMedium.copy(fontFamily = nativeMainFontFamily),
            bodySmall = base.bodySmall.copy(fontFamily = nativeMainFontFamily),
            labelLarge = base.labelLarge.copy(fontFamily = nativeMainFontFamily),
            labelMedium = base.labelMedium.copy(fontFamily = nativeMainFontFamily),
            labelSmall = base.labelSmall.copy(fontFamily = nativeMainFontFamily),
        )
    }
}

@Composable
private fun ProvideNativeTheme(
    resolved: NativeResolvedConfig,
    content: @Composable () -> Unit,
) {
    val nativeTypography = rememberNativeTypography()
    val p = resolved.palette
    // Only primary, background, surface and their on-colors come from the palette. Every other
    // Material color keeps the defaults of the dark or light scheme that p.isDark selects.
    val colorScheme = remember(p) {
        if (p.isDark) darkColorScheme(
            primary                    = p.primary,
            background                 = p.body,
            onBackground               = p.text,
            surface                    = p.card,
            onSurface                  = p.text,
        ) else lightColorScheme(
            primary                    = p.primary,
            background                 = p.body,
            onBackground               = p.text,
            surface                    = p.card,
            onSurface                  = p.text,
        )
    }
    // Each part of resolved is also provided on its own, so components can read just the piece
    // they need, while nested providers read the whole config.
    CompositionLocalProvider(
        LocalNativeResolvedConfig    provides resolved,
        LocalNativePalette           provides resolved.palette,
        LocalNativeMetrics           provides resolved.metrics,
        LocalNativeMotion            provides resolved.motion,
        LocalNativeSemantic          provides resolved.semantic,
        LocalNativeComponentDefaults provides resolved.componentDefaults,
        LocalNativeLocale            provides resolved.locale,
    ) {
        // MaterialTheme sits inside the locals, so Material components in content share the
        // palette the native locals expose.
        MaterialTheme(colorScheme = colorScheme, typography = nativeTypography, content = content)
    }
}

// ── NativeTheme — 全量配置入口 ──────────────────────────────────────────────

@Composable
fun NativeTheme(
    darkTheme: Boolean    = isSystemInDarkTheme(),
    config:    NativeConfig = NativeConfig(),
    content:   @Composable () -> Unit,
) {
    // An explicit config field wins, and dark mode only matters for the palette. For example, a
    // null palette with darkTheme true gives darkPalette, while a set palette is used as-is. A
    // config unequal to the previous one re-resolves.
    val resolved = remember(darkTheme, config) {
        resolveNativeConfig(
            palette           = config.palette           ?: if (darkTheme) darkPalette else lightPalette,
            metrics           = config.metrics           ?: defaultMetrics,
            motion            = config.motion            ?: defaultMotion,
            overrides         = config.themeOverrides    ?: NativeThemeOverrides(),
            componentDefaults = config.componentDefaults ?: NativeComponentDefaults(),
            locale            = config.locale            ?: NativeLocale.zhCN(),
            codeHighlighterBundle = config.codeHighlighter,
        )
    }
    ProvideNativeTheme(resolved, content)
}

// ── NativeConfigProvider — 子树局部覆盖 ─────────────────────────────────────

@Composable
fun NativeConfigProvider(
    config:  NativeConfig,
    content: @Composable () -> Unit,
) {
    // This is the nearest enclosing resolved config, or DefaultResolvedConfig if there is none, so
    // nested providers layer their overrides on top of each other.
    val parent   = LocalNativeResolvedConfig.current
    val resolved = remember(parent, config) { parent.merge(config) }
    ProvideNativeTheme(resolved, content)
}
