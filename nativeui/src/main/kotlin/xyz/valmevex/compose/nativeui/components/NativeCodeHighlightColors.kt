package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Syntax token colors used by a [NativeCodeHighlighter].
 * 代码高亮器使用的语法 token 颜色。
 *
 * Custom highlighters should return an [AnnotatedString] and apply this palette
 * to keep code colors consistent with [NativeCode].
 * 自定义高亮器应返回 [AnnotatedString] 并使用该调色板，保持和 [NativeCode] 的代码配色一致。
 */
@Immutable
data class NativeCodeHighlightColors(
    val text: Color,
    val comment: Color,
    val keyword: Color,
    val section: Color,
    val literal: Color,
    val string: Color,
    val builtIn: Color,
    val number: Color,
    val title: Color,
)
