package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 单个 option。
 */
data class NativeTypedSelectOption<out T>(
    val label: String,
    val value: T,
    val disabled: Boolean = false,
    /** 可选图标 */
    val icon: (@Composable () -> Unit)? = null,
    /** 可选标签颜色 */
    val tagColor: Color? = null,
) : NativeTypedSelectEntry<T>
