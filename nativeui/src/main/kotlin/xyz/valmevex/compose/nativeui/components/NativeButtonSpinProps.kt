package xyz.valmevex.compose.nativeui.components

/**
 * 按钮 spin 状态下的加载点配置。
 *
 * @param strokeWidth 加载点线宽，默认 2f
 * @param scale 加载点整体缩放倍率，默认 1f
 */
data class NativeButtonSpinProps(
    val strokeWidth: Float = 2f,
    val scale: Float = 1f
)
