package xyz.valmevex.compose.nativeui.components

/**
 * 单个选项。[value] 不提供时默认等于 [label]。
 */
data class NativeCascaderOption(
    val label: String,
    val value: Any = label,
    val disabled: Boolean = false,
    val children: List<NativeCascaderOption>? = null,
    val isLeaf: Boolean? = null,
)
