package xyz.valmevex.compose.nativeui.components

/**
 * 按钮语义。
 */
enum class NativeButtonTone {
    /**
     * 默认语义。
     */
    Default,

    /**
     * 主要语义。
     */
    Primary,

    /**
     * 信息语义。
     */
    Info,

    /**
     * 成功语义。
     */
    Success,

    /**
     * 警告语义。
     */
    Warning,

    /**
     * 错误语义。
     */
    Error
}
