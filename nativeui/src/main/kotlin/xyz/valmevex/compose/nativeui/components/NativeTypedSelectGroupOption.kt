package xyz.valmevex.compose.nativeui.components

/**
 * 分组 option。
 */
data class NativeTypedSelectGroupOption<out T>(
    val key: String,
    val label: String,
    val children: List<NativeTypedSelectOption<T>>,
) : NativeTypedSelectEntry<T>
