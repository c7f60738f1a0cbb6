package xyz.valmevex.compose.nativeui.components

/**
 * 动态标签的选项。
 *
 * @param label 展示文案。
 * @param value 选项值。
 */
data class NativeDynamicTagsOption(
    val label: String,
    val value: String,
)
