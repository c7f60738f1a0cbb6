package xyz.valmevex.compose.nativeui.components

/**
 * 按钮形状枚举
 */
enum class NativeFloatButtonShape {
    /** 圆形 */
    Circle,
    
    /** 方形 */
    Square,
}
