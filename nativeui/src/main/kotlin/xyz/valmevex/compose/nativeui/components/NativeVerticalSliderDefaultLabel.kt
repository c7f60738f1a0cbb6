/*
 * Formats a vertical slider value as its default label by forwarding to the shared slider label
 * formatter.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 垂直滑条的默认标签函数，委托给 [nativeSliderDefaultLabel]。
 */
private object NativeVerticalSliderDefaultLabel : (Float) -> String {
    override fun invoke(value: Float): String = nativeSliderDefaultLabel(value)
}
