package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.text.AnnotatedString

/**
 * Optional syntax highlighter used by [NativeCode].
 * [NativeCode] 可选使用的语法高亮契约。
 *
 * Implement this interface when code blocks need custom syntax highlighting while
 * [NativeCode] keeps handling headers, scrolling, code theme colors, and font styling.
 * 当代码块需要自定义语法高亮时实现此接口；标题栏、滚动、代码配色和字体样式仍由 [NativeCode] 处理。
 */
fun interface NativeCodeHighlighter {
    /**
     * Produces a syntax-highlighted annotated string for a code fragment.
     * 为代码片段生成带语法颜色信息的 [AnnotatedString]。
     *
     * @param code Code fragment to highlight.
     * @param language Optional language identifier, such as `kt` or `kotlin`.
     * @param colors Token colors matching the current [NativeCodeTheme].
     * @return Highlighted text, or null to fall back to plain code rendering.
     */
    fun highlight(
        code: String,
        language: String?,
        colors: NativeCodeHighlightColors,
    ): AnnotatedString?
}
