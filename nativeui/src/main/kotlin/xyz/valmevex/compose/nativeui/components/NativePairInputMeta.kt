package xyz.valmevex.compose.nativeui.components

/**
 * 双值输入框回调附带的元信息。
 * source 标识触发回调的来源（起始输入框、结束输入框或 clear 按钮）。
 */
data class NativePairInputMeta(
    val source: NativePairInputSource,
)
