package xyz.valmevex.compose.nativeui.components

/**
 * Responsive layout switches for pagination.
 *
 * @property simple Whether the pager uses the simple layout.
 * @property pageSlot Number of page buttons shown.
 * @property showSizePicker Whether the page-size selector is visible.
 * @property showQuickJumper Whether the quick-jump input is visible.
 * @property scrollable Whether the control row scrolls horizontally.
 */
data class NativePaginationResponsiveState(
    val simple: Boolean,
    val pageSlot: Int,
    val showSizePicker: Boolean,
    val showQuickJumper: Boolean,
    val scrollable: Boolean,
)
