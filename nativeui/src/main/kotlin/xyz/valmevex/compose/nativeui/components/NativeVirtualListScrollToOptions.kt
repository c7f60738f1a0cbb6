package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * Scroll options for a native virtual list.
 */
@Immutable
data class NativeVirtualListScrollToOptions(
    /** Target scroll offset. */
    val top: Int? = null,
    /** Target row index. */
    val index: Int? = null,
    /** Key of the target item. */
    val key: Any? = null,
    /** Position policy. */
    val position: NativeVirtualListScrollPosition? = null,
    /** Additional offset. */
    val scrollOffset: Int = 0,
    /** Whether the scroll should be animated. */
    val animated: Boolean = false,
)
