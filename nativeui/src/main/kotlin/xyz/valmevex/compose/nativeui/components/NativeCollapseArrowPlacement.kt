package xyz.valmevex.compose.nativeui.components

/**
 * Arrow placement for [NativeCollapse].
 * [NativeCollapse] 的箭头位置。
 */
enum class NativeCollapseArrowPlacement {
    /**
     * Places the arrow before the content.
     * 将箭头放在内容之前。
     */
    Left,

    /**
     * Places the arrow after the content.
     * 将箭头放在内容之后。
     */
    Right,
}
