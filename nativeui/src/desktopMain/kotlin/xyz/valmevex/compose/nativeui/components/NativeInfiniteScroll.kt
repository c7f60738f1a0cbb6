/*
 * Adds load-more behaviour to desktop scrolling content by calling a suspend onLoad once the
 * vertical scroll position nears the end. NativeInfiniteScroll wraps NativeScrollbar and reacts to
 * wheel events and scroll callbacks. A nested scroll connection and an initial-pass pointer
 * handler hold wheel input at the bottom while more can load. The two NativeInfiniteScrollTrigger
 * overloads do the same for a caller's ScrollState or LazyListState through a LaunchedEffect keyed
 * on position. Each keeps a loading flag, set before launching onLoad and cleared in finally, so
 * one instance runs at most one load at a time; the top-level functions hold the threshold math.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeInfiniteScroll(
    modifier: Modifier = Modifier,
    state: NativeScrollbarState = rememberNativeScrollbarState(),
    distance: Dp = 0.dp,
    trigger: NativeScrollbarTrigger = NativeScrollbarTrigger.Hover,
    scrollbarSize: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    contentPadding: Dp = 0.dp,
    inverted: Boolean = false,
    onLoad: (suspend () -> Unit)? = null,
    hasMore: Boolean = true,
    xScrollable: Boolean = false,
    xPlacement: NativeScrollbarXPlacement = NativeScrollbarXPlacement.Bottom,
    content: @Composable BoxScope.() -> Unit,
) {
    // Updated-state holders let the remembered connection and handlers read the latest onLoad and
    // hasMore without being rebuilt.
    val currentOnLoad = rememberUpdatedState(onLoad)
    val currentHasMore = rememberUpdatedState(hasMore)
    val density = LocalDensity.current
    // Converted to whole pixels; for example, 16.dp at density 1.5 gives 24.
    val distancePx = with(density) { distance.roundToPx() }
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    // The first scroll callback only arms loading; later ones may request it.
    val scrollCallbackPrimed = remember { mutableStateOf(false) }

    // clientHeight is 0 because maxValue is already the scroll range, so with maxValue 1000 and
    // distancePx 24 this is true once value reaches 976.
    fun isNearBottom(): Boolean = nativeInfiniteScrollShouldLoad(
        scrollTop = state.verticalScrollState.value,
        clientHeight = 0,
        scrollHeight = state.verticalScrollState.maxValue,
        distance = distancePx,
    )

    fun requestLoad() {
        val load = currentOnLoad.value ?: return
        // A missing callback, no more data, a running load or a position away from the bottom each
        // end the request here.
        if (!currentHasMore.value || loading.value || !isNearBottom()) return

        // Set before launching, so a second event in the same frame sees the flag and returns.
        loading.value = true
        scope.launch {
            try {
                load()
            } catch (error: Exception) {
                // Cancellation is rethrown; any other exception is dropped, so a failed load only
                // clears the flag and a later scroll can retry.
                if (error is CancellationException) throw error
            } finally {
                loading.value = false
            }
        }
    }

    // Keyed on the vertical scroll state so a new state object gets a connection that reads it.
    val boundaryConnection = remember(state.verticalScrollState) {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                // Only user-driven scroll is considered; other sources pass through untouched.
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                // The sign is flipped so that positive deltaY means the same direction that the
                // wheel handler treats as positive.
                val shouldConsume = nativeInfiniteScrollShouldConsumeWheel(
                    deltaY = -available.y,
                    scrollTop = state.verticalScrollState.value,
                    maxScroll = state.verticalScrollState.maxValue,
                    canLoadMore = currentHasMore.value && currentOnLoad.value != null,
                )
                // Returning the leftover y as consumed keeps it from reaching outer scrollables.
                return if (shouldConsume) Offset(0f, available.y) else Offset.Zero
            }
        }
    }

    NativeScrollbar(
        modifier = modifier
            .nestedScroll(boundaryConnection)
            .onPointerEvent(PointerEventType.Scroll, PointerEventPass.Initial) { event ->
                val scrollDeltaY = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                // The Initial pass runs before inner content handles the wheel, so consuming here
                // can hold it at the bottom.
                val shouldConsume = nativeInfiniteScrollShouldHoldWheelAtBottom(
                    deltaY = scrollDeltaY,
                    scrollTop = state.verticalScrollState.value,
                    maxScroll = state.verticalScrollState.maxValue,
                    canLoadMore = currentHasMore.value && currentOnLoad.value != null,
                )
                if (shouldConsume) {
                    event.changes.forEach { it.consume() }
                }
                // Every downward wheel step asks for a load, consumed or not, so content with no
                // scroll range can still load by wheel.
                if (scrollDeltaY > 0f) {
                    requestLoad()
                }
            },
        state = state,
        xScrollable = xScrollable,
        scrollbarSize = scrollbarSize,
        trigger = trigger,
        xPlacement = xPlacement,
        yPlacement = yPlacement,
        contentPadding = contentPadding,
        inverted = inverted,
        onScroll = { _, _ ->
            if (!scrollCallbackPrimed.value) {
                scrollCallbackPrimed.value = true
            } else {
                // requestLoad still applies its own guards, so this only asks.
                requestLoad()
            }
        },
        content = content,
    )
}

@Composable
fun NativeInfiniteScrollTrigger(
    scrollState: ScrollState,
    distance: Dp = 0.dp,
    onLoad: (suspend () -> Unit)? = null,
    hasMore: Boolean = true,
) {
    val currentOnLoad = rememberUpdatedState(onLoad)
    val density = LocalDensity.current
    val distancePx = with(density) { distance.roundToPx() }
    val loading = remember { mutableStateOf(false) }
    // Read during composition; the effect below is keyed on the same values, so each run sees a
    // fresh result.
    val nearBottom = nativeInfiniteScrollShouldLoad(
        scrollTop = scrollState.value,
        clientHeight = 0,
        scrollHeight = scrollState.maxValue,
        distance = distancePx,
    )

    val scope = rememberCoroutineScope()

    // The load runs in the composition scope, so key changes do not cancel it; finally then clears
    // loading so a later run can start.
    LaunchedEffect(scrollState.value, scrollState.maxValue, distancePx, onLoad != null, hasMore) {
        // isScrollInProgress is not a key and is only read when a key changes; requiring it means
        // being near the bottom at rest does not load.
        if (!hasMore || !nearBottom || !scrollState.isScrollInProgress || loading.value) return@LaunchedEffect
        val load = currentOnLoad.value ?: return@LaunchedEffect

        loading.value = true
        scope.launch {
            try {
                load()
            } catch (error: Exception) {
                if (error is CancellationException) throw error
            } finally {
                loading.value = false
            }
        }
    }
}

@Composable
fun NativeInfiniteScrollTrigger(
    lazyListState: LazyListState,
    distance: Int = 0,
    onLoad: (suspend () -> Unit)? = null,
    hasMore: Boolean = true,
) {
    val currentOnLoad = rememberUpdatedState(onLoad)
    val layoutInfo = lazyListState.layoutInfo
    val totalItems = layoutInfo.totalItemsCount
    // -1 when nothing is visible, which the lazy check treats as no load.
    val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
    val nearBottom = nativeInfiniteScrollShouldLoadLazy(
        totalItemsCount = totalItems,
        lastVisibleIndex = lastVisibleIndex,
        distanceItems = distance,
    )
    val loading = remember { mutableStateOf(false) }
    // Item count at the last load, so the same list size triggers only once.
    val lastTriggerTotalCount = remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(totalItems, lastVisibleIndex, distance, onLoad != null, hasMore) {
        // Clearing the remembered count on leaving the bottom lets the same list size trigger
        // again after the user scrolls away and back.
        if (!hasMore || !nearBottom) {
            lastTriggerTotalCount.value = null
            return@LaunchedEffect
        }
        val load = currentOnLoad.value ?: return@LaunchedEffect
        // For example, if a load of 50 items adds nothing, the total stays 50 and no further load
        // starts until the list grows or the user leaves the bottom.
        if (loading.value || lastTriggerTotalCount.value == totalItems) return@LaunchedEffect

        loading.value = true
        lastTriggerTotalCount.value = totalItems
        scope.launch {
            try {
                load()
            } catch (error: Exception) {
                if (error is CancellationException) throw error
            } finally {
                loading.value = false
            }
        }
    }
}

/**
 * For example, scrollTop 976, clientHeight 0, scrollHeight 1000 and distance 24 give 976 >= 976,
 * so true.
 */
fun nativeInfiniteScrollShouldLoad(
    scrollTop: Int,
    clientHeight: Int,
    scrollHeight: Int,
    distance: Int,
): Boolean = scrollTop + clientHeight >= scrollHeight - distance

fun nativeInfiniteScrollShouldLoadLazy(
    totalItemsCount: Int,
    lastVisibleIndex: Int,
    distanceItems: Int,
): Boolean {
    // An empty list or no visible item never loads.
    if (totalItemsCount <= 0 || lastVisibleIndex < 0) return false
    // Negative distances count as 0; with 20 items and distance 3 this is true once index 16 is
    // visible.
    return lastVisibleIndex >= totalItemsCount - 1 - distanceItems.coerceAtLeast(0)
}

fun nativeInfiniteScrollShouldConsumeWheel(
    deltaY: Float,
    scrollTop: Int,
    maxScroll: Int,
    canLoadMore: Boolean,
): Boolean {
    // A zero delta is never consumed.
    if (deltaY == 0f) return false
    // With no scroll range, only a downward step that could load is consumed.
    if (maxScroll <= 0) return deltaY > 0f && canLoadMore
    // Out-of-range positions are clamped before the comparisons below.
    val boundedScrollTop = scrollTop.coerceIn(0, maxScroll)
    return if (deltaY > 0f) {
        // Downward input is consumed while room remains, or at the end if more can load.
        boundedScrollTop < maxScroll || canLoadMore
    } else {
        // Upward input at the top is not consumed, so it can reach an outer scrollable.
        boundedScrollTop > 0
    }
}

/**
 * True only for a downward step with loading possible and no room left; a negative scrollTop
 * counts as 0, and maxScroll 0 holds any such step.
 */
fun nativeInfiniteScrollShouldHoldWheelAtBottom(
    deltaY: Float,
    scrollTop: Int,
    maxScroll: Int,
    canLoadMore: Boolean,
): Boolean = deltaY > 0f && canLoadMore && (maxScroll <= 0 || scrollTop.coerceAtLeast(0) >= maxScroll)
