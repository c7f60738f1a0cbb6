/*
 * Shows a list as a lazy column with a scrollbar that can appear only on hover, an optional
 * starting scroll position and an optional scroll-position callback. NativeVirtualListState wraps
 * one LazyListState, which the column, the scrollbar and the scroll callback all share. On first
 * load the starting position is found by key or index and passed to scrollToIndex. Rows are built
 * by nativeVirtualListItems, which gives each row either a fixed height or a minimum height.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 记住列表状态。
 */
@Composable
fun rememberNativeVirtualListState(
    lazyListState: LazyListState = rememberLazyListState()
): NativeVirtualListState = remember(lazyListState) {
    // Keyed on lazyListState, so a new wrapper is created only when a different LazyListState is
    // passed in.
    NativeVirtualListState(lazyListState)
}

/**
 * 原生风格虚拟列表，带可按悬停显示的滚动条。
 *
 * @param items 数据源列表
 * @param itemSize 每个列表项的高度
 * @param state 列表状态，默认内部自动记忆
 * @param defaultScrollIndex 初始打开时滚动的索引位置；按 key 未找到时作为回退
 * @param defaultScrollKey 初始打开时滚动的 key 值（需要列表提供 key 函数）
 * @param paddingTop 顶部内边距，默认 0.dp
 * @param paddingBottom 底部内边距，默认 0.dp
 * @param itemResizable 列表项是否高度可调整。为 true 时使用 heightIn(min) 替代 height。
 * @param ignoreItemResize 是否忽略列表项高度调整。为 true 时忽略 itemResizable，
 *   列表项使用固定高度。
 * @param scrollbarTrigger 滚动条触发模式，默认 Hover（悬浮显示）。
 *   None = 始终显示；Hover = 仅悬停时显示。
 * @param key 列表项唯一标识函数，用于稳定项身份匹配。
 * @param onScroll 滚动位置变化回调，回调参数为 (firstVisibleItemIndex, firstVisibleItemScrollOffset)。
 *   使用 snapshotFlow 响应式监听，在位置变化时触发。
 * @param itemContent 列表项内容插槽
 */
@Composable
fun <T> NativeVirtualList(
    items: List<T>,
    itemSize: Dp,
    modifier: Modifier = Modifier,
    state: NativeVirtualListState = rememberNativeVirtualListState(),
    defaultScrollIndex: Int? = null,
    defaultScrollKey: Any? = null,
    paddingTop: Dp = 0.dp,
    paddingBottom: Dp = 0.dp,
    itemResizable: Boolean = false,
    ignoreItemResize: Boolean = false,
    scrollbarTrigger: NativeScrollbarTrigger = NativeScrollbarTrigger.Hover,
    key: ((T) -> Any)? = null,
    onScroll: ((Int, Int) -> Unit)? = null,
    itemContent: @Composable (item: T, index: Int) -> Unit
) {
    // ignoreItemResize wins, so itemResizable = true with ignoreItemResize = true still gives
    // fixed-height rows.
    val effectiveItemResizable = itemResizable && !ignoreItemResize
    // Keyed on emptiness rather than the list, so the default position is applied once items
    // arrive; later changes to the items keep the user's scroll position.
    LaunchedEffect(defaultScrollIndex, defaultScrollKey, items.isEmpty()) {
        // The key lookup runs only when both a target key and a key function are given;
        // indexOfFirst returns -1 on no match, and takeIf turns that into null.
        val keyIndex = if (defaultScrollKey != null && key != null) {
            items.indexOfFirst { key(it) == defaultScrollKey }.takeIf { it >= 0 }
        } else {
            null
        }
        // A key match takes priority; defaultScrollIndex is used only when the key was absent or
        // not found.
        val targetIndex = keyIndex ?: defaultScrollIndex
        if (targetIndex != null) {
            // Clamps the target into range: with 10 items, 25 becomes 9 and -3 becomes 0. For an
            // empty list, coerceAtLeast keeps the upper bound at 0 rather than -1, which would
            // make coerceIn throw.
            val coercedIndex = targetIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))
            state.scrollToIndex(coercedIndex)
        }
    }
    // 响应式滚动位置监听：通过 snapshotFlow 在首个可见项或其偏移变化时回调
    LaunchedEffect(state, onScroll) {
        // Without a callback the effect finishes at once; it restarts when the state or the
        // onScroll lambda instance changes.
        if (onScroll != null) {
            // Pairs index and offset so that a change in either one emits, and snapshotFlow skips
            // values equal to the last one.
            snapshotFlow {
                state.lazyListState.firstVisibleItemIndex to
                    state.lazyListState.firstVisibleItemScrollOffset
            }.collect { offset ->
                onScroll(offset.first, offset.second)
            }
        }
    }

    // Set only by the pointer Enter and Exit handlers on the surrounding Box.
    var isHovered by remember { mutableStateOf(false) }
    // The None trigger keeps the scrollbar visible whatever the hover state.
    val shouldShowScrollbar = scrollbarTrigger == NativeScrollbarTrigger.None || isHovered

    Box(
        modifier = modifier
            .onPointerEvent(PointerEventType.Enter) { isHovered = true }
            .onPointerEvent(PointerEventType.Exit) { isHovered = false }
    ) {
        // Leaves an 8.dp strip on the right edge, where the scrollbar is aligned.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(end = 8.dp),
            state = state.lazyListState,
            contentPadding = PaddingValues(top = paddingTop, bottom = paddingBottom)
        ) {
            nativeVirtualListItems(items, itemSize, effectiveItemResizable, key, itemContent)
        }

        // Uses the same LazyListState as the column, so the scrollbar follows the list's scroll
        // position.
        NativeLazyVerticalScrollbar(
            state = state.lazyListState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight(),
            visible = shouldShowScrollbar
        )
    }
}

private fun <T> LazyListScope.nativeVirtualListItems(
    items: List<T>,
    itemSize: Dp,
    dynamicSizing: Boolean,
    key: ((T) -> Any)?,
    itemContent: @Composable (item: T, index: Int) -> Unit
) {
    // Adapts the item-only key function to itemsIndexed's (index, item) form. Without it, rows are
    // identified by position.
    itemsIndexed(
        items = items,
        key = key?.let { keyFn -> { _, item -> keyFn(item) } }
    ) { index, item ->
        Box(
            modifier = if (dynamicSizing) {
                // The row is at least itemSize tall and can grow with its content.
                Modifier.heightIn(min = itemSize)
            } else {
                // The row height is fixed at itemSize whatever its content measures.
                Modifier.height(itemSize)
            }
        ) {
            itemContent(item, index)
        }
    }
}
