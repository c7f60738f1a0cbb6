package xyz.valmevex.compose.nativeui.components

/** 切换效果 */
public enum class NativeCarouselEffect {
    /** 滑动 */
    Slide,
    /** 淡入淡出 */
    Fade,
    /** 卡片 */
    Card,
    /** 自定义 */
    Custom,
}
