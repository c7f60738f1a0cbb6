package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent

/**
 * A vertical scrolling container with a native scrollbar that
 * triggers [onLoad] when the user scrolls closely to the bottom of loaded content.
 *
 * @param onLoad Suspend function invoked to load the next page when the user is near the bottom.
 */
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
    content: @Composable BoxScope.() -> Unit
) {
    val currentOnLoad = rememberUpdatedState(onLoad)
    val currentHasMore = rememberUpdatedState(hasMore)
    // A negative distance is treated as 0.
    val distancePx = with(LocalDensity.current) { distance.roundToPx() }.coerceAtLeast(0)
    val scope = rememberCoroutineScope()
    val loadGate = rememberNativeInfiniteScrollLoadGate()
    // The first onScrollYUpdated callback for a given state only sets this flag. Later callbacks
    // can request a load.
    val scrollCallbackPrimed = remember(state) { mutableStateOf(false) }

    DisposableEffect(loadGate) {
        onDispose {
            loadGate.cancel()
        }
    }

    // ScrollState.value runs from 0 to maxValue, and maxValue already excludes the viewport, so
    // clientHeight is 0. With maxValue 1000 and distance 200px, this is true once value reaches
    // 800.
    val nearBottom: () -> Boolean = {
        nativeInfiniteScrollShouldLoad(
            state.verticalScrollState.value,
            0,
            state.verticalScrollState.maxValue,
            distancePx
        )
    }

    fun requestLoad() {
        // Every caller of this function is driven by scroll input, so userInitiated is passed as
        // true.
        val target = currentOnLoad.value ?: return
        if (!nativeInfiniteScrollCanRequestLoad(
                nearBottom = nearBottom(),
                hasMore = currentHasMore.value,
                hasOnLoad = true,
                loading = loadGate.loading,
                userInitiated = true
            )
        ) {
            return
        }
        loadGate.request(scope, target)
    }

    val requestLoadFn = remember(currentOnLoad, currentHasMore, loadGate, scope, state, distancePx) {
        ::requestLoad
    }
    // boundaryConnection is remembered only per verticalScrollState, so it calls through this
    // updated reference to reach the latest requestLoad.
    val currentRequestLoad by rememberUpdatedState(requestLoadFn)

    // Consumes user nested scroll at the boundaries and requests a load on downward pulls.
    val boundaryConnection = remember(state.verticalScrollState) {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Only UserInput is handled. Flings and other sources pass through without
                // consuming or loading.
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                // Reverse deltaY so positive means content scrolling down (reaching bottom).
                val reversedDeltaY = -available.y
                val canLoad = currentHasMore.value && currentOnLoad.value != null
                val shouldConsume = nativeInfiniteScrollShouldConsumeNestedScroll(
                    deltaY = reversedDeltaY,
                    scrollTop = state.verticalScrollState.value,
                    maxScroll = state.verticalScrollState.maxValue,
                    canLoadMore = canLoad
                )
                if (!shouldConsume) return Offset.Zero
                if (reversedDeltaY > 0f) {
                    currentRequestLoad()
                }
                // Returning all of the leftover y consumes it here, so it does not propagate to
                // outer scroll containers.
                return Offset(x = 0f, y = available.y)
            }
        }
    }
    val boundaryModifier = modifier.nestedScroll(boundaryConnection)

    val onPointer: AwaitPointerEventScope.(PointerEvent) -> Unit = remember(
        state,
        currentHasMore,
        currentOnLoad,
        loadGate,
        scope,
        distancePx
    ) {
        { event ->
            val deltaY = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
            val canLoad = currentHasMore.value && currentOnLoad.value != null
            val shouldHoldAtBottom = nativeInfiniteScrollShouldHoldWheelAtBottom(
                deltaY = deltaY,
                scrollTop = state.verticalScrollState.value,
                maxScroll = state.verticalScrollState.maxValue,
                canLoadMore = canLoad
            )
            if (shouldHoldAtBottom) {
                // Consuming in the Initial pass keeps downward wheel events at the bottom from
                // reaching the scroll content.
                event.changes.forEach { it.consume() }
            }
            // Downward wheel input also requests a load when near the bottom.
            if (deltaY > 0f) {
                // Any downward wheel delta tries a load. requestLoad itself checks nearness,
                // hasMore and whether a load is already running.
                requestLoad()
            }
        }
    }
    val scrollbarModifier = boundaryModifier
        .nativeOnPointerEvent(PointerEventType.Scroll, PointerEventPass.Initial, onPointer)

    // The first scroll position callback only primes the state; later ones request a load.
    val onScrollbar: (Int, Int) -> Unit = remember(
        scrollCallbackPrimed,
        currentOnLoad,
        currentHasMore,
        loadGate,
        scope,
        state,
        distancePx
    ) {
        { _, _ ->
            if (!scrollCallbackPrimed.value) {
                scrollCallbackPrimed.value = true
            } else {
                requestLoad()
            }
        }
    }
    NativeScrollbar(
        modifier = scrollbarModifier,
        state = state,
        xScrollable = xScrollable,
        size = scrollbarSize,
        trigger = trigger,
        xPlacement = xPlacement,
        yPlacement = yPlacement,
        contentPadding = contentPadding,
        inverted = inverted,
        onScroll = onScrollbar,
        content = content
    )
}

/**
 * Starts [onLoad] when a known [scrollState] is near its bottom.
 *
 * The caller owns and applies the [ScrollState].
 *
 * @param distance Total distance before the bottom that should start the next request.
 * @param onLoad Suspend callback invoked when [hasMore] is true and another page should start.
 * @param hasMore Set to false after the final page to prevent duplicate callbacks.
 */
@Composable
fun NativeInfiniteScrollTrigger(
    scrollState: ScrollState,
    distance: Dp = 0.dp,
    onLoad: (suspend () -> Unit)? = null,
    hasMore: Boolean = true
) {
    val currentOnLoad by rememberUpdatedState(onLoad)
    val distancePx = with(LocalDensity.current) { distance.roundToPx() }.coerceAtLeast(0)
    val scope = rememberCoroutineScope()
    val loadGate = rememberNativeInfiniteScrollLoadGate()
    // This latches true once any scroll is seen in progress. Until then userInitiated is false, so
    // content that starts at or near its bottom does not load on first composition.
    val userScrollObserved = remember(scrollState) { mutableStateOf(false) }

    DisposableEffect(loadGate) {
        onDispose {
            loadGate.cancel()
        }
    }

    val hasOnLoad = onLoad != null
    // This is computed during composition. The effect keys include value and maxValue, so each
    // effect run sees the current result.
    val nearBottom = nativeInfiniteScrollShouldLoad(
        scrollTop = scrollState.value,
        clientHeight = 0,
        scrollHeight = scrollState.maxValue,
        distance = distancePx
    )

    LaunchedEffect(
        scrollState.value,
        scrollState.maxValue,
        scrollState.isScrollInProgress,
        distancePx,
        hasOnLoad,
        hasMore
    ) {
        // This runs before the load check so the scroll that restarted this effect already counts
        // as user-initiated.
        if (scrollState.isScrollInProgress) {
            userScrollObserved.value = true
        }

        // onLoad is read through updated state, so a new lambda does not restart the effect. Only
        // a null or non-null change does, through hasOnLoad.
        val target = currentOnLoad ?: return@LaunchedEffect
        if (!nativeInfiniteScrollCanRequestLoad(
                nearBottom = nearBottom,
                hasMore = hasMore,
                hasOnLoad = hasOnLoad,
                loading = loadGate.loading,
                userInitiated = userScrollObserved.value
            )
        ) {
            return@LaunchedEffect
        }

        loadGate.request(scope, target)
    }
}

/**
 * Starts [onLoad] when a visible LazyList reaches [distance] items before its last loaded item.
 *
 * Keep [lazyListState] owned by the LazyList. The caller controls [hasMore].
 *
 * @param lazyListState State used by the owning LazyColumn or LazyRow.
 * @param distance Number of loaded items before the end that should start next page fetching; 0 means only the final item.
 * @param onLoad Suspend callback invoked when [hasMore] is true and another page should start.
 * @param hasMore Set to false after the last page has been fetched to prevent repeated requests.
 */
@Composable
fun NativeInfiniteScrollTrigger(
    lazyListState: LazyListState,
    distance: Int = 0,
    onLoad: (suspend () -> Unit)? = null,
    hasMore: Boolean = true
) {
    val currentOnLoad by rememberUpdatedState(onLoad)
    val layoutInfo = lazyListState.layoutInfo
    val totalItemsCount = layoutInfo.totalItemsCount
    // This is -1 when no item is visible.
    val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
    val shouldLoad = nativeInfiniteScrollShouldLoadLazy(
        totalItemsCount = totalItemsCount,
        lastVisibleIndex = lastVisibleIndex,
        distanceItems = distance
    )
    val scope = rememberCoroutineScope()
    val loadGate = rememberNativeInfiniteScrollLoadGate()
    val userScrollObserved = remember(lazyListState) { mutableStateOf(false) }

    DisposableEffect(loadGate) {
        onDispose {
            loadGate.cancel()
        }
    }

    val hasOnLoad = onLoad != null

    LaunchedEffect(
        totalItemsCount,
        lastVisibleIndex,
        lazyListState.isScrollInProgress,
        distance,
        hasOnLoad,
        hasMore
    ) {
        if (lazyListState.isScrollInProgress) {
            userScrollObserved.value = true
        }

        val target = currentOnLoad ?: return@LaunchedEffect
        if (!nativeInfiniteScrollCanRequestLoad(
                nearBottom = shouldLoad,
                hasMore = hasMore,
                hasOnLoad = hasOnLoad,
                loading = loadGate.loading,
                userInitiated = userScrollObserved.value
            )
        ) {
            return@LaunchedEffect
        }

        loadGate.request(scope, target)
    }
}

@Composable
private fun rememberNativeInfiniteScrollLoadGate(): NativeInfiniteScrollLoadGate {
    return remember { NativeInfiniteScrollLoadGate() }
}

/**
 * All five must hold. The loading check blocks starting a second request while one is still in
 * flight.
 */
fun nativeInfiniteScrollCanRequestLoad(
    nearBottom: Boolean,
    hasMore: Boolean,
    hasOnLoad: Boolean,
    loading: Boolean,
    userInitiated: Boolean
): Boolean = nearBottom && hasMore && hasOnLoad && !loading && userInitiated

/** Shared threshold helper for native infinite scroll checks. */
fun nativeInfiniteScrollShouldLoad(
    scrollTop: Int,
    clientHeight: Int,
    scrollHeight: Int,
    distance: Int
): Boolean {
    val safeScrollTop = scrollTop.coerceAtLeast(0).toLong()
    val safeClientHeight = clientHeight.coerceAtLeast(0).toLong()
    val safeScrollHeight = scrollHeight.coerceAtLeast(0).toLong()
    val safeDistance = distance.coerceAtLeast(0).toLong()
    // Long arithmetic keeps the sum and the difference from overflowing Int. A distance larger
    // than scrollHeight gives a negative right side, so the check is always true.
    return safeScrollTop + safeClientHeight >= safeScrollHeight - safeDistance
}

/** Lazy lists load when the last visible item enters the buffer at the end. */
fun nativeInfiniteScrollShouldLoadLazy(
    totalItemsCount: Int,
    lastVisibleIndex: Int,
    distanceItems: Int
): Boolean {
    // An empty list, or a lastVisibleIndex of -1 from no visible items, never loads.
    if (totalItemsCount <= 0 || lastVisibleIndex < 0) return false
    // With 20 items and distanceItems 3, the threshold is 16, so a load starts once item 16 is
    // visible. A negative distance counts as 0, meaning only the final item.
    val threshold = totalItemsCount - 1 - distanceItems.coerceAtLeast(0)
    return lastVisibleIndex >= threshold
}

/** Keep boundary wheel handling in sync with delta direction and loading availability. */
fun nativeInfiniteScrollShouldConsumeNestedScroll(
    deltaY: Float,
    scrollTop: Int,
    maxScroll: Int,
    canLoadMore: Boolean
): Boolean {
    if (deltaY == 0f) return false
    // When there is nothing to scroll, only downward deltas are consumed, and only while more can
    // load. Upward deltas pass through.
    if (maxScroll <= 0) return deltaY > 0f && canLoadMore

    // Clamping handles values outside 0..maxScroll before comparing to the bounds.
    val normalizedScrollTop = scrollTop.coerceIn(0, maxScroll)
    return when {
        // Downward deltas are consumed until the bottom, or past it while more can load. Upward
        // deltas are consumed until the top.
        deltaY > 0f -> normalizedScrollTop < maxScroll || canLoadMore
        else -> normalizedScrollTop > 0
    }
}

/**
 * Downward wheel input is held at the bottom (or when there is nothing to scroll)
 * while more content can be loaded.
 */
fun nativeInfiniteScrollShouldHoldWheelAtBottom(
    deltaY: Float,
    scrollTop: Int,
    maxScroll: Int,
    canLoadMore: Boolean
): Boolean {
    if (deltaY <= 0f || !canLoadMore) return false
    if (maxScroll <= 0) return true
    // A negative scrollTop counts as 0, so it only holds once at or past maxScroll.
    return scrollTop.coerceAtLeast(0) >= maxScroll
}
