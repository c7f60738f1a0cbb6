package xyz.valmevex.compose.nativeui.components

/**
 * 抽屉展开边。
 */
enum class NativeDrawerPlacement {
    /** 从上边展开。 */
    Top,

    /** 从右边展开。 */
    Right,

    /** 从下边展开。 */
    Bottom,

    /** 从左边展开。 */
    Left
}
