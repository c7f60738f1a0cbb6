package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/** 提及选项。 */
public data class NativeMentionOption(
    /** 选项值。 */
    val value: String,
    /** 选项标签。 */
    val label: String = value,
    /** 是否禁用此选项。 */
    val disabled: Boolean = false,
    /** 自定义选项内容生成器。 */
    val render: (@Composable (NativeMentionRenderState) -> Unit)? = null,
)
