package xyz.valmevex.compose.nativeui.components

/**
 * 选项自定义渲染的状态信息。
 *
 * @property option 当前选项数据
 * @property highlighted 是否为待选中高亮项
 * @property onSelect 触发该选项选中的回调
 */
public data class NativeMentionRenderState(
    val option: NativeMentionOption,
    val highlighted: Boolean,
    val onSelect: () -> Unit,
)
