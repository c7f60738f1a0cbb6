package xyz.valmevex.compose.nativeui.components

/**
 * 遮罩显示模式。
 */
enum class NativeDrawerMask {
    /** 显示遮罩。 */
    Visible,

    /** 保持遮罩可命中但不显示颜色。 */
    Transparent,

    /** 完全隐藏遮罩。 */
    Hidden
}
