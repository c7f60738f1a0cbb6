package xyz.valmevex.compose.nativeui.components

/**
 * 勾选下拉菜单中的自定义选项。
 */
public data class NativeDataTableSelectionOption<T>(
    val label: String,
    val key: Any,
    val action: NativeDataTableSelectionAction = NativeDataTableSelectionAction.Custom,
    val onSelect: (List<T>) -> Set<Any> = { emptySet() },
)
