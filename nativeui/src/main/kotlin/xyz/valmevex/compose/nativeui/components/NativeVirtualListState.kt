/*
 * Wraps a LazyListState with item-index scroll commands. Every scroll it performs first cancels
 * the shared initial-scroll tracker, so a pending default scroll cannot override an explicit one.
 * Negative indices and offsets become 0. The key lookups search the passed items and delegate to
 * the index methods. The options-based scrollTo chooses its target from index, key, position, then
 * pixel top.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Stable

@Stable
class NativeVirtualListState(
    val lazyListState: LazyListState,
) {
    internal val initialScrollTracker = NativeVirtualListInitialScrollTracker()

    /**
     * left is ignored, and top is a pixel offset past the start of item 0. top = -5 becomes 0.
     */
    suspend fun scrollTo(left: Int = 0, top: Int = 0) {
        initialScrollTracker.cancel()
        lazyListState.scrollToItem(index = 0, scrollOffset = top.coerceAtLeast(0))
    }

    suspend fun animateScrollTo(left: Int = 0, top: Int = 0) {
        initialScrollTracker.cancel()
        lazyListState.animateScrollToItem(index = 0, scrollOffset = top.coerceAtLeast(0))
    }

    /**
     * The index is floored at 0 but not capped at the item count, unlike in the options-based
     * scrollTo.
     */
    suspend fun scrollToIndex(index: Int, scrollOffset: Int = 0) {
        initialScrollTracker.cancel()
        lazyListState.scrollToItem(
            index = index.coerceAtLeast(0),
            scrollOffset = scrollOffset.coerceAtLeast(0),
        )
    }

    suspend fun animateScrollToIndex(index: Int, scrollOffset: Int = 0) {
        initialScrollTracker.cancel()
        lazyListState.animateScrollToItem(
            index = index.coerceAtLeast(0),
            scrollOffset = scrollOffset.coerceAtLeast(0),
        )
    }

    suspend fun scrollToTop() {
        initialScrollTracker.cancel()
        lazyListState.scrollToItem(index = 0)
    }

    suspend fun scrollToBottom(totalItems: Int, scrollOffset: Int = 0) {
        initialScrollTracker.cancel()
        // Cancel runs before this check, so even a no-op call drops the pending initial scroll.
        // totalItems 10 targets index 9.
        if (totalItems <= 0) return
        lazyListState.scrollToItem(
            index = (totalItems - 1).coerceAtLeast(0),
            scrollOffset = scrollOffset.coerceAtLeast(0),
        )
    }

    suspend fun animateScrollToBottom(totalItems: Int, scrollOffset: Int = 0) {
        initialScrollTracker.cancel()
        if (totalItems <= 0) return
        lazyListState.animateScrollToItem(
            index = (totalItems - 1).coerceAtLeast(0),
            scrollOffset = scrollOffset.coerceAtLeast(0),
        )
    }

    suspend fun <T> scrollToKey(
        key: Any,
        items: List<T>,
        keyOf: (T) -> Any?,
        scrollOffset: Int = 0,
    ): Boolean {
        val index = items.indexOfFirst { keyOf(it) == key }
        // An unknown key returns false before any scroll, leaving the initial-scroll tracker
        // uncancelled.
        if (index < 0) return false
        scrollToIndex(index, scrollOffset)
        return true
    }

    suspend fun <T> animateScrollToKey(
        key: Any,
        items: List<T>,
        keyOf: (T) -> Any?,
        scrollOffset: Int = 0,
    ): Boolean {
        val index = items.indexOfFirst { keyOf(it) == key }
        if (index < 0) return false
        animateScrollToIndex(index, scrollOffset)
        return true
    }

    suspend fun <T> scrollTo(
        options: NativeVirtualListScrollToOptions,
        items: List<T>,
        keyOf: ((T) -> Any?)? = null,
    ): Boolean {
        val index = options.index
        val key = options.key
        val position = options.position
        // Lets a failed item lookup return false instead of falling through to the pixel top.
        val itemTargetRequested = index != null || key != null || position != null

        // Only the first non-null of index, key and position is tried, so an unmatched key does
        // not fall back to position. A key with no keyOf also yields null. Index 7 on five items
        // clamps to 4.
        val known: Int? =
            when {
                index != null ->
                    if (items.isEmpty()) {
                        null
                    } else {
                        index.coerceIn(0, items.lastIndex)
                    }

                key != null ->
                    if (keyOf == null) {
                        null
                    } else {
                        items.indexOfFirst { keyOf(it) == key }.takeIf { it >= 0 }
                    }

                position == NativeVirtualListScrollPosition.Top ->
                    if (items.isEmpty()) {
                        null
                    } else {
                        0
                    }

                position == NativeVirtualListScrollPosition.Bottom ->
                    if (items.isEmpty()) {
                        null
                    } else {
                        items.lastIndex
                    }

                else -> null
            }

        return when {
            known != null -> {
                if (options.animated) {
                    animateScrollToIndex(known, options.scrollOffset)
                } else {
                    scrollToIndex(known, options.scrollOffset)
                }
                true
            }

            itemTargetRequested -> false

            else -> {
                // Reached only when index, key and position are all null. A missing top means
                // offset 0 from item 0.
                val top = options.top ?: 0
                if (options.animated) animateScrollTo(top = top) else scrollTo(top = top)
                true
            }
        }
    }
}
