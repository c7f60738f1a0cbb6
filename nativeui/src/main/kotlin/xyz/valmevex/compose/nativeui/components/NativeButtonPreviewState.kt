package xyz.valmevex.compose.nativeui.components

/**
 * 按钮预览状态。
 *
 * - [Hover]：预览悬停状态
 * - [Pressed]：预览按压状态
 */
enum class NativeButtonPreviewState {
    /**
     * 预览悬停状态。
     */
    Hover,

    /**
     * 预览按压状态。
     */
    Pressed
}
