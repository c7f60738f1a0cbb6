/*
 * Wraps a LazyListState to scroll a single vertical list in several ways: by pixel offset from the
 * first item, by index, by key, or to either end. Every entry point clamps negative indices and
 * offsets to zero before calling scrollToItem or animateScrollToItem. Key lookups search the
 * caller's items list with keyOf and return false when nothing matches, so that list must be in
 * the same order as the rendered items.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Stable

/**
 * 滚动控制 state。
 *
 * 只处理单列 vertical list：top/bottom 的语义映射到纵向 `LazyListState`。
 * 非零 left 保持可调用，但不触发横向滚动。
 */
@Stable
class NativeVirtualListState(
    val lazyListState: LazyListState,
) {
    /**
     * CSS scrollTo 风格：top 对应第一索引的 scrollOffset；left 不映射到横向滚动。
     */
    suspend fun scrollTo(
        left: Int = 0,
        top: Int = 0,
    ) {
        // Top is treated as a pixel offset past item 0, so top = -30 becomes 0 and top = 120 lands
        // 120 px below the start of the first item.
        lazyListState.scrollToItem(index = 0, scrollOffset = top.coerceAtLeast(0))
    }

    /**
     * scrollTo 的动画版本。
     */
    suspend fun animateScrollTo(
        left: Int = 0,
        top: Int = 0,
    ) {
        lazyListState.animateScrollToItem(index = 0, scrollOffset = top.coerceAtLeast(0))
    }

    /**
     * 滚到指定 index。
     */
    suspend fun scrollToIndex(
        index: Int,
        scrollOffset: Int = 0,
    ) {
        lazyListState.scrollToItem(index = index.coerceAtLeast(0), scrollOffset = scrollOffset.coerceAtLeast(0))
    }

    /**
     * scrollToIndex 的动画版本。
     */
    suspend fun animateScrollToIndex(
        index: Int,
        scrollOffset: Int = 0,
    ) {
        lazyListState.animateScrollToItem(index = index.coerceAtLeast(0), scrollOffset = scrollOffset.coerceAtLeast(0))
    }

    suspend fun scrollToTop() {
        lazyListState.scrollToItem(index = 0)
    }

    suspend fun scrollToBottom(
        totalItems: Int,
        scrollOffset: Int = 0,
    ) {
        // With totalItems = 10 the target is index 9; a totalItems of 0 or less clamps to index 0
        // instead of going negative.
        lazyListState.scrollToItem(index = (totalItems - 1).coerceAtLeast(0), scrollOffset = scrollOffset.coerceAtLeast(0))
    }

    /**
     * scrollToBottom 的动画版本。
     */
    suspend fun animateScrollToBottom(
        totalItems: Int,
        scrollOffset: Int = 0,
    ) {
        lazyListState.animateScrollToItem(index = (totalItems - 1).coerceAtLeast(0), scrollOffset = scrollOffset.coerceAtLeast(0))
    }

    /**
     * 滚到 key 匹配的第一项；找不到时返回 false。
     */
    suspend fun <T> scrollToKey(
        key: Any,
        items: List<T>,
        keyOf: (T) -> Any?,
        scrollOffset: Int = 0,
    ): Boolean {
        // Matches using equals on each keyOf result, so the first of any duplicate keys wins and a
        // null key from keyOf never matches.
        val index = items.indexOfFirst { item -> keyOf(item) == key }
        if (index < 0) return false
        scrollToIndex(index = index, scrollOffset = scrollOffset)
        return true
    }

    /**
     * scrollToKey 的动画版本。
     */
    suspend fun <T> animateScrollToKey(
        key: Any,
        items: List<T>,
        keyOf: (T) -> Any?,
        scrollOffset: Int = 0,
    ): Boolean {
        val index = items.indexOfFirst { item -> keyOf(item) == key }
        if (index < 0) return false
        animateScrollToIndex(index = index, scrollOffset = scrollOffset)
        return true
    }

    /**
     * 按 options 中的 index、key、position 或 top 滚动的统一入口。
     */
    suspend fun <T> scrollTo(
        options: NativeVirtualListScrollToOptions,
        items: List<T>,
        keyOf: ((T) -> Any?)? = null,
    ): Boolean {
        // The target is chosen in priority order: index, then key, then position, then top. A set
        // index wins even if a key is also given, and a key with no keyOf or no match returns
        // false without scrolling.
        val targetIndex = when {
            options.index != null -> options.index
            options.key != null && keyOf != null -> items.indexOfFirst { item -> keyOf(item) == options.key }.takeIf { it >= 0 } ?: return false
            options.key != null -> return false
            options.position == NativeVirtualListScrollPosition.Top -> 0
            // Bottom is derived from items.size, so 5 items gives index 4 and an empty list gives
            // index 0.
            options.position == NativeVirtualListScrollPosition.Bottom -> (items.size - 1).coerceAtLeast(0)
            else -> null
        }

        if (targetIndex != null) {
            if (options.animated) {
                animateScrollToIndex(index = targetIndex, scrollOffset = options.scrollOffset)
            } else {
                scrollToIndex(index = targetIndex, scrollOffset = options.scrollOffset)
            }
            return true
        }

        // Reached only when there is no index, no key and no Top or Bottom position; a missing top
        // scrolls to the very start.
        val top = options.top ?: 0
        if (options.animated) {
            animateScrollTo(left = 0, top = top)
        } else {
            scrollTo(left = 0, top = top)
        }
        return true
    }
}
