/*
 * Builds the component library's theme and passes it down the composition tree. NativeTheme fills
 * every unset part of a NativeConfig with a default. NativeConfigProvider merges a config into the
 * nearest resolved config. Both hand the result to ProvideNativeTheme, which publishes each
 * dimension through its own composition local, derives a Material color scheme and a typography
 * using the bundled font, and wraps content in MaterialTheme. When the palette switches, it raises
 * a flag for a single composition so that color animations can jump instead of tween.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.Font
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.nativeui_main_regular

// 默认主题（浅色）
private val DefaultResolvedConfig = resolveNativeConfig(
    palette = LightPalette,
    metrics = DefaultMetrics,
    motion = DefaultMotion,
    themeOverrides = NativeThemeOverrides(),
    componentDefaults = NativeComponentDefaults(),
    locale = NativeLocale.zhCN(),
    codeHighlighter = null
)

/** 运行时只读主题配置 */
val LocalNativeResolvedConfig =
    compositionLocalOf<NativeResolvedConfig> { DefaultResolvedConfig }

/** 颜色令牌 */
val LocalNativePalette =
    compositionLocalOf<NativePalette> { LightPalette }

/** 尺寸参数 */
val LocalNativeMetrics =
    compositionLocalOf<NativeMetrics> { DefaultMetrics }

/** 动效参数 */
val LocalNativeMotion =
    compositionLocalOf<NativeMotion> { DefaultMotion }

/** 语义 token */
val LocalNativeSemantic =
    compositionLocalOf<NativeSemanticTokens> { buildSemanticTokens(LightPalette) }

/** 组件默认值 */
val LocalNativeComponentDefaults =
    compositionLocalOf<NativeComponentDefaults> { NativeComponentDefaults() }

/** 默认语言资源 */
val LocalNativeLocale =
    compositionLocalOf<NativeLocale> { NativeLocale.zhCN() }

/**
 * 标识当前组合是否处于调色板切换中——颜色动画据此在主题切换时改为瞬变
 *
 * 切换后 SideEffect 记录新调色板并触发重组，paletteChanged 变回 false，颜色动画恢复 tween
 */
internal val LocalNativeThemeChange = compositionLocalOf { false }

/**
 * 注入组件库主题配置
 *
 * 默认跟随系统亮暗，自动选择 [LightPalette] / [DarkPalette]；内部同时提供 `MaterialTheme`
 * 的 `colorScheme` / `typography`
 *
 * - [darkTheme] 是否深色模式
 * - [config] 主题配置
 * - [content] 业务内容
 */
@Composable
public fun NativeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    config: NativeConfig = NativeConfig(),
    content: @Composable () -> Unit
) {
    // 合并主题配置，未指定的部分使用默认值
    val resolved = remember(darkTheme, config) {
        // An explicit config.palette wins over darkTheme. darkTheme only chooses between
        // DarkPalette and LightPalette when no palette is given, so darkTheme = true with a custom
        // palette still renders that palette.
        val palette = config.palette ?: if (darkTheme) DarkPalette else LightPalette
        val metrics = config.metrics ?: DefaultMetrics
        val motion = config.motion ?: DefaultMotion
        val themeOverrides = config.themeOverrides ?: NativeThemeOverrides()
        val componentDefaults = config.componentDefaults ?: NativeComponentDefaults()
        // An unset locale falls back to NativeLocale.zhCN(), the same locale the default locals
        // use when no provider is above.
        val locale = config.locale ?: NativeLocale.zhCN()
        // Unlike the other fields, codeHighlighter has no fallback and is passed on as given,
        // possibly null.
        resolveNativeConfig(
            palette = palette,
            metrics = metrics,
            motion = motion,
            themeOverrides = themeOverrides,
            componentDefaults = componentDefaults,
            locale = locale,
            codeHighlighter = config.codeHighlighter
        )
    }

    // This path never reads LocalNativeResolvedConfig, so a nested NativeTheme starts again from
    // defaults instead of inheriting the outer theme as NativeConfigProvider does.
    ProvideNativeTheme(resolved, content)
}

/**
 * 在子树上继承父级主题并覆盖
 */
@Composable
public fun NativeConfigProvider(
    config: NativeConfig,
    content: @Composable () -> Unit
) {
    val parent = LocalNativeResolvedConfig.current
    // Keyed on both the parent config and config, so a change further up, such as an outer
    // NativeTheme switching darkTheme, also recomputes this subtree's result.
    val resolved = remember(parent, config) {
        parent.merge(config)
    }
    ProvideNativeTheme(resolved, content)
}

/**
 * 创建一个颜色动画 FiniteAnimationSpec：主题切换期间返回 [snap]、平时返回 [tween]
 *
 * - [durationMillis] 正常路径缓动时长
 * - [easing] 正常路径缓动曲线
 */
@Composable
internal fun nativeThemeColorAnimationSpec(
    durationMillis: Int,
    easing: Easing
): FiniteAnimationSpec<Color> {
    // snap() jumps straight to the target color with no intermediate frames, so a palette switch
    // does not fade every component through blended colors.
    return if (NativeThemeDefaults.isThemeChange) snap()
    else tween(durationMillis, easing = easing)
}

/**
 * Returns Material3's default typography with the bundled regular font applied to every style.
 */
@Composable
private fun rememberNativeTypography(): Typography {
    // Font from compose resources is itself composable. Keying remember on the returned Font
    // rebuilds the typography only when that instance changes.
    val nativeMainFont = Font(Res.font.nativeui_main_regular, weight = FontWeight.Normal)

    return remember(nativeMainFont) {
        val nativeMainFontFamily = FontFamily(nativeMainFont)
        // Starts from Material3's default styles and replaces only the font family on all fifteen
        // text styles, keeping their sizes, weights and line heights.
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

/**
 * Shared by NativeTheme and NativeConfigProvider. It publishes one resolved config to its subtree
 * and tracks palette switches per call site, because lastPalette is remembered here.
 */
@Composable
private fun ProvideNativeTheme(
    resolved: NativeResolvedConfig,
    content: @Composable () -> Unit
) {
    var lastPalette by remember { mutableStateOf<NativePalette?>(null) }
    // On first composition lastPalette is null, so the flag is false and the initial colors are
    // not treated as a switch. Afterwards it is true only while the palette differs, by equals,
    // from the one recorded at the last applied composition.
    val paletteChanged = lastPalette != null && lastPalette != resolved.palette
    // SideEffect runs only after a composition is applied, so a discarded composition records
    // nothing. Writing an equal palette changes nothing under the default structural policy, so it
    // causes no extra recomposition.
    SideEffect { lastPalette = resolved.palette }

    val typography = rememberNativeTypography()
    // 同步到 MaterialTheme 配色
    val colorScheme = remember(resolved.palette) {
        val palette = resolved.palette
        // The Material scheme follows palette.isDark, not the darkTheme flag. A custom dark
        // palette still gets a dark scheme.
        if (palette.isDark) {
            // Only five roles are mapped here. Every other Material role keeps the dark scheme's
            // built-in default.
            darkColorScheme(
                primary = palette.primary,
                background = palette.body,
                onBackground = palette.text,
                surface = palette.card,
                onSurface = palette.text
            )
        } else {
            // Same five roles as the dark branch. The remaining roles come from the light scheme's
            // defaults.
            lightColorScheme(
                primary = palette.primary,
                background = palette.body,
                onBackground = palette.text,
                surface = palette.card,
                onSurface = palette.text
            )
        }
    }

    // 向下游提供主题配置的各个维度
    CompositionLocalProvider(
        LocalNativeResolvedConfig provides resolved,
        LocalNativePalette provides resolved.palette,
        LocalNativeMetrics provides resolved.metrics,
        LocalNativeMotion provides resolved.motion,
        LocalNativeSemantic provides resolved.semantic,
        LocalNativeComponentDefaults provides resolved.componentDefaults,
        LocalNativeLocale provides resolved.locale,
        LocalNativeThemeChange provides paletteChanged
    ) {
        // MaterialTheme sits inside the provider, so content sees the native locals and the
        // Material theme together. Material components in content pick up the mapped colors and
        // the bundled font.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}
