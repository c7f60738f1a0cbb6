package xyz.valmevex.compose.nativeui.components

/**
 * 分割线/阴影类型
 */
public enum class NativeCardSegment {
    /** 无 */
    None,
    /** 细线 */
    Line,
    /** 阴影 */
    Soft
}
