package xyz.valmevex.compose.nativeui.components

/** 指示点样式 */
public enum class NativeCarouselDotType {
    /** 圆点 */
    Dot,
    /** 线条 */
    Line,
}
