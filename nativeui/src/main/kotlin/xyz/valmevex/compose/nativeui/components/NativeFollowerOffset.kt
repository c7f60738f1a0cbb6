package xyz.valmevex.compose.nativeui.components

/**
 * 弹层锚定位置的像素偏移，适合少量视觉修正。
 */
data class NativeFollowerOffset(
    val xPx: Int = 0,
    val yPx: Int = 0,
)
