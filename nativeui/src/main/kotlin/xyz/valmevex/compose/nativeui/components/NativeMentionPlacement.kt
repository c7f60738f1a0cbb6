package xyz.valmevex.compose.nativeui.components

/**
 * 下拉菜单在输入框附近的显示位置。
 */
public enum class NativeMentionPlacement {
    /** 从顶部起点对齐显示。 */
    TopStart,
    /** 居中在顶部显示。 */
    Top,
    /** 从顶部终点对齐显示。 */
    TopEnd,
    /** 从右侧上方起点对齐显示。 */
    RightStart,
    /** 居中在右侧显示。 */
    Right,
    /** 从右侧下方终点对齐显示。 */
    RightEnd,
    /** 从底部起点对齐显示。 */
    BottomStart,
    /** 居中在底部显示。 */
    Bottom,
    /** 从底部终点对齐显示。 */
    BottomEnd,
    /** 从左侧上方起点对齐显示。 */
    LeftStart,
    /** 居中在左侧显示。 */
    Left,
    /** 从左侧下方终点对齐显示。 */
    LeftEnd,
}
