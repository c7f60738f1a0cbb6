package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.components.NativeCodeHighlighter

/**
 * 一站式配置入口。
 *
 * 你可以只传需要覆盖的部分，其余字段保持 `null`。
 */
@Immutable
public data class NativeConfig(
    val palette: NativePalette? = null,
    val metrics: NativeMetrics? = null,
    val motion: NativeMotion? = null,
    val themeOverrides: NativeThemeOverrides? = null,
    val componentDefaults: NativeComponentDefaults? = null,
    val locale: NativeLocale? = null,
    val codeHighlighter: NativeCodeHighlighter? = null,
)
