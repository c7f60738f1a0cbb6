package xyz.valmevex.compose.nativeui.components

/**
 * ### ZH
 * 下拉小箭头方向。
 *
 * ### EN
 * Direction of the dropdown chevron.
 */
enum class NativeDropdownArrowDirection { Up, Right, Down, Left }
