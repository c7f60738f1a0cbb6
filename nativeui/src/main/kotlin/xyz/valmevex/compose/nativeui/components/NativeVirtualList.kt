package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Create and remember a [NativeVirtualListState].
 */
@Composable
fun rememberNativeVirtualListState(
	lazyListState: LazyListState = rememberLazyListState()
): NativeVirtualListState {
	// A new NativeVirtualListState is built only when a different LazyListState is passed in.
	return remember(lazyListState) { NativeVirtualListState(lazyListState) }
}

/**
 * A native virtual list for large datasets.
 *
 * Uses [NativeLazyScrollbar] for scrolling.
 *
 * @param T The type of data items.
 * @param items The list of data items.
 * @param itemSize The height of each item (the minimum height when item resizing is enabled).
 * @param state Scroll state for imperative control. Use [rememberNativeVirtualListState].
 * @param defaultScrollIndex Optional item index to scroll to initially (without animation).
 * @param defaultScrollKey Optional item key (see [key]) to resolve to an index at initial scroll.
 *   Used when the target position is unknown before items are fetched.
 * @param paddingTop Empty content area at the top.
 * @param paddingBottom Empty content area at the bottom.
 * @param modifier Modifiers for the scrollable container.
 * @param key Stable key function for each item. If null, items are keyed by position.
 * @param itemResizable When true (together with [ignoreItemResize] = false), items take
 *   at least [itemSize] height and may grow with their content.
 * @param ignoreItemResize When true, ignores actual item sizes and uses [itemSize]
 *   as fixed height for all items.
 * @param scrollbarTrigger When to show the scrollbar (hover or always).
 * @param contentType A function that returns the content type for an item. Items with
 *   the same content type are recycled together.
 * @param onScroll Callback invoked when the scroll position changes. Receives the
 *   first visible item index and its scroll offset in pixels.
 * @param itemContent Composable for rendering each item. Receives the data item and its index in the list.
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
	contentType: ((T) -> Any?)? = null,
	onScroll: ((firstVisibleItemIndex: Int, firstVisibleItemScrollOffset: Int) -> Unit)? = null,
	itemContent: @Composable (T, index: Int) -> Unit,
) {
	// ignoreItemResize wins: with both flags true, every item still gets the fixed itemSize
	// height.
	val useVariableHeight = itemResizable && !ignoreItemResize

	// ── Initial scroll via LaunchedEffect ─────────────────────────────
	// Re-runs when the dataset or the scroll parameters change.
	val tracker = state.initialScrollTracker

	// Lets the effect body see the current key lambda even if it changed after launch.
	val latestKey by rememberUpdatedState(key)
	// Keeps the newest callback without restarting the collector below, which is keyed only on
	// state, so passing a new onScroll lambda never drops the flow.
	val latestOnScroll by rememberUpdatedState(onScroll)

	// Both the dataset and the key function restart this effect, while the body reads the key
	// through latestKey; a null target from the tracker means nothing is scrolled.
	LaunchedEffect(tracker, defaultScrollIndex, defaultScrollKey, items, key) {
		val targetIndex = tracker.consume(items, defaultScrollIndex, defaultScrollKey, latestKey)
		if (targetIndex != null) {
			state.scrollToIndex(targetIndex)
		}
	}
	// ─────────────────────────────────────────────────────────────────────

	// ── onScroll emitter ───────────────────────────────────────────────
	// Fires on every scroll position change.
	LaunchedEffect(state) {
		snapshotFlow {
			// Index and offset are paired so a change in either one emits, and repeated equal
			// pairs are dropped before the callback.
			Pair(
				state.lazyListState.firstVisibleItemIndex,
				state.lazyListState.firstVisibleItemScrollOffset
			)
		}
			.distinctUntilChanged()
			.collect { latestOnScroll?.invoke(it.first, it.second) }
	}
	// ─────────────────────────────────────────────────────────────────────

	// ── Content type lambda ────────────────────────────────────────────
	val itemContentTypeAt = { index: Int -> items.getOrNull(index)?.let { contentType?.invoke(it) } }

	// Variable height passes Dp.Unspecified as the dynamic size, while the fixed size is always
	// itemSize.
	NativeLazyScrollbar(
		modifier = modifier,
		state = state.lazyListState,
		itemSize = if (useVariableHeight) Dp.Unspecified else itemSize,
		estimatedItemSize = itemSize,
		itemContentType = itemContentTypeAt,
		contentPadding = PaddingValues(start = 0.dp, top = paddingTop, end = 8.dp, bottom = paddingBottom),
		trigger = scrollbarTrigger,
	) {
		nativeVirtualListItems(
			items, itemSize, useVariableHeight, key, contentType, itemContent
		)
	}
}

// ── Internal LazyScope lambda ──────────────────────────────────────────────────

private fun <T> LazyListScope.nativeVirtualListItems(
	items: List<T>,
	itemSize: Dp,
	useVariableHeight: Boolean,
	key: ((T) -> Any)?,
	contentType: ((T) -> Any?)?,
	itemContent: @Composable (T, index: Int) -> Unit,
) {
	// A null key function yields null keys, so items fall back to position keys; a null
	// contentType gives every item a null type.
	itemsIndexed(
		items = items,
		key = if (key == null) null else { _: Int, item: T -> key(item) },
		contentType = { _, item -> contentType?.invoke(item) }
	) { index, item ->
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.then(
					if (useVariableHeight) Modifier.heightIn(min = itemSize)
					else Modifier.height(itemSize)
				),
			contentAlignment = Alignment.TopStart
		) {
			itemContent(item, index)
		}
	}
}
