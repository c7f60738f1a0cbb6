package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/**
 * 分组
 */
data class NativeDropdownGroupOption(
    /** 主键 */
    val key: Any,
    /** 显示文字 */
    val label: String,
    /** 图标 */
    val icon: @Composable (() -> Unit)? = null,
    /** 是否显示 */
    val show: Boolean = true,
    /** 子项 */
    val children: List<NativeDropdownOption>
) : NativeDropdownNode
