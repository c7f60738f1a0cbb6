package xyz.valmevex.compose.nativeui.components

/**
 * 分隔线配置，用于控制Dropdown面板内分隔线的显示。
 *
 * show 为false时隐藏对应分隔线。
 *
 */
data class NativeDropdownDividerOption(
    val key: Any,
    val show: Boolean = true,
) : NativeDropdownNode
