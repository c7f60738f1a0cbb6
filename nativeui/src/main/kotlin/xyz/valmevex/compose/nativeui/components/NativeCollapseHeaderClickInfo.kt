package xyz.valmevex.compose.nativeui.components

/**
 * Payload emitted when a [NativeCollapse] header is clicked.
 * [NativeCollapse] 标题栏被点击时发出的数据。
 *
 * @property name Name of the clicked item.
 * @property expanded Expanded state after the click has been applied.
 */
data class NativeCollapseHeaderClickInfo(
    val name: Any,
    val expanded: Boolean,
)
