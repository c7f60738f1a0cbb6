package xyz.valmevex.compose.nativeui.components

/**
 * 按钮类型枚举
 */
enum class NativeFloatButtonType {
    /** 默认类型 */
    Default,
    
    /** 主要类型 */
    Primary,
}
