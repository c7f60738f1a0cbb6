package xyz.valmevex.compose.nativeui.components

/**
 * 选项标签的渲染快照。
 */
public data class NativeTransferRenderLabelState(
    val option: NativeTransferOption,
    val side: NativeTransferListSide,
    val checked: Boolean,
    val disabled: Boolean,
)
