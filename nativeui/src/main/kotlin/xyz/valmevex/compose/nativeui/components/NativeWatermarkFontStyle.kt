/*
 * Lists the three font styles a watermark's text can use.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Watermark 的字体样式。
 */
enum class NativeWatermarkFontStyle {
    Normal,
    Italic,
    Oblique,
}
