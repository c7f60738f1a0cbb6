package xyz.valmevex.compose.nativeui.components

/**
 * 纵轴 track 放在左边还是右边。
 */
public enum class NativeScrollbarYPlacement {
    /**
     * Vertical track on the left edge.
     */
    Left,
    /**
     * Vertical track on the right edge.
     */
    Right,
}
