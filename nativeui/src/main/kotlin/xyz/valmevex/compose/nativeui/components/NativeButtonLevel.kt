package xyz.valmevex.compose.nativeui.components

/**
 * 按钮层级：用于区分按钮的视觉层级。
 */
enum class NativeButtonLevel {
    /**
     * 一级按钮。
     */
    Solid,

    /**
     * 二级按钮。
     */
    Secondary,

    /**
     * 三级按钮。
     */
    Tertiary,

    /**
     * 四级按钮。
     */
    Quaternary,

    /**
     * 幽灵按钮。
     */
    Ghost,

    /**
     * 文本按钮。
     */
    Text
}
