package xyz.valmevex.compose.nativeui.components

/**
 * 抽屉挂载方式。
 */
enum class NativeDrawerMount {
    /** 通过独立 Window 渲染。 */
    Window,

    /** 通过 Native parent 渲染。 */
    Parent
}
