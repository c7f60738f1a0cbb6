package xyz.valmevex.compose.nativeui.components

/**
 * 选项分组，对应 `<optgroup>`：[label] 为分组标题，[children] 为组内选项。
 */
public data class NativeSelectGroupOption(
    val key: String,
    val label: String,
    val children: List<NativeSelectOption>,
) : NativeSelectEntry
