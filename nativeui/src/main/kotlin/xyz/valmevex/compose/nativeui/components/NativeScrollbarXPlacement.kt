package xyz.valmevex.compose.nativeui.components

/**
 * 横轴 track 放在顶部还是底部。
 */
public enum class NativeScrollbarXPlacement {
    /** 横轴 track 在顶边。 */
    Top,

    /** 横轴 track 在底边。 */
    Bottom,
}
