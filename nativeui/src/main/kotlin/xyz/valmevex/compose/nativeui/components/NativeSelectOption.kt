package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Single selectable Select option.
 * Select 的可选项。
 *
 * @param label Visible option text.
 *              选项显示文本。
 * @param value Stable internal value used for selection.
 *              用于选择匹配的稳定内部值。
 * @param disabled Whether this option cannot be selected.
 *                 是否禁用该选项。
 * @param icon Optional leading icon content.
 *             可选的前置图标内容。
 * @param tagColor Tag color shown when this option is selected.
 *                 选中后会展示在主控件中的颜色。
 */
data class NativeSelectOption(
    val label: String,
    val value: String,
    val disabled: Boolean = false,
    val icon: (@Composable () -> Unit)? = null,
    val tagColor: Color? = null,
) : NativeSelectEntry
