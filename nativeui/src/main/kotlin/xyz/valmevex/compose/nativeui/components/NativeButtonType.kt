package xyz.valmevex.compose.nativeui.components

/**
 * 按钮类型。
 */
enum class NativeButtonType {
    /**
     * 默认按钮风格。
     */
    Default,

    /**
     * 三级按钮风格。
     */
    Tertiary,

    /**
     * 主要按钮风格。
     */
    Primary,

    /**
     * 信息按钮风格。
     */
    Info,

    /**
     * 成功按钮风格。
     */
    Success,

    /**
     * 警告按钮风格。
     */
    Warning,

    /**
     * 错误按钮风格。
     */
    Error
}
