package xyz.valmevex.compose.nativeui.components

/** 轮播方向 */
public enum class NativeCarouselDirection {
    /** 水平 */
    Horizontal,
    /** 垂直 */
    Vertical,
}
