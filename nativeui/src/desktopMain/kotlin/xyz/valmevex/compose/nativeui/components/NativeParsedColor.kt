package xyz.valmevex.compose.nativeui.components

/**
 * 字符串解析后的内部颜色表示。
 */
private data class NativeParsedColor(
    val mode: NativeColorPickerMode?,
    val rgba: NativeRgba?,
)
