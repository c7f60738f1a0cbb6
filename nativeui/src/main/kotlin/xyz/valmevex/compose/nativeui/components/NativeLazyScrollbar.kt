/*
 * Wraps a LazyColumn in a Box and overlays a vertical scrollbar aligned to the chosen edge.
 * Whether the tracks show depends on pointer enter and exit on the Box, the list's scroll progress
 * and a drag callback from the scrollbar. The Box's window bounds and a holder for a scroll signal
 * reach the list content through composition locals. The same LazyListState goes to both the list
 * and the scrollbar, so the two stay in step.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shows a [LazyColumn] driven by [state] together with a vertical scrollbar placed on the side
 * given by [yPlacement].
 *
 * The scrollbar tracks are shown when [trigger] is [NativeScrollbarTrigger.None], while the pointer
 * is over the area, while the list scrolls, or while the thumb is dragged. [itemSize] and
 * [estimatedItemSize] supply size estimates for items that are not on screen.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
public fun NativeLazyScrollbar(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    trigger: NativeScrollbarTrigger = NativeScrollbarTrigger.Hover,
    size: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    itemSize: Dp = Dp.Unspecified,
    estimatedItemSize: Dp = Dp.Unspecified,
    estimatedItemSizeForContentType: (Any?) -> Dp = { Dp.Unspecified },
    itemContentType: (Int) -> Any? = { null },
    liveScrollOnThumbDrag: Boolean = true,
    inverted: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: LazyListScope.() -> Unit,
) {
    // Set by the Box's Enter and Exit pointer events, so it covers both the list and the
    // scrollbar.
    var hovered by remember { mutableStateOf(false) }
    // Changed only by the callback given to NativeLazyVerticalScrollbar, so the tracks stay
    // visible during a drag even when no scroll is in progress.
    var thumbDragging by remember { mutableStateOf(false) }
    // Stays null until the Box is first positioned, so content reading the local must handle null.
    var viewportBounds by remember { mutableStateOf<Rect?>(null) }
    // With trigger None this is always true; otherwise any one of the three live conditions shows
    // the tracks.
    val showTracks = trigger == NativeScrollbarTrigger.None ||
        hovered ||
        state.isScrollInProgress ||
        thumbDragging
    // Packs the first visible index and its offset into one value that changes on every scroll step.
    val scrollSignal = state.firstVisibleItemIndex * 100000 + state.firstVisibleItemScrollOffset
    // Created once and kept across recompositions, so the provided object never changes identity
    // and only its value moves; for example, index 3 with offset 40 gives 300040.
    val lazyScrollSignalHolder = remember { NativeLazyScrollSignalHolder(scrollSignal) }
    // The value is written only after a composition is applied, so readers never see a signal from
    // a frame that was dropped.
    SideEffect {
        lazyScrollSignalHolder.value = scrollSignal
    }
    Box(
        modifier = modifier
            .onGloballyPositioned {
                viewportBounds = it.boundsInWindow()
            }
            .onPointerEvent(PointerEventType.Enter) {
                hovered = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                hovered = false
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Only the list content sees these values; the scrollbar is outside the provider.
        CompositionLocalProvider(
            LocalNativeLazyViewportBounds provides viewportBounds,
            LocalNativeLazyScrollSignal provides lazyScrollSignalHolder,
        ) {
            LazyColumn(
                state = state,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                horizontalAlignment = horizontalAlignment,
                content = content,
            )
        }

        // Placed after the list in the Box, so it draws on top of the list at the start or end
        // edge.
        NativeLazyVerticalScrollbar(
            state,
            Modifier.align(
                if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.CenterEnd else Alignment.CenterStart,
            ),
            size,
            yPlacement,
            showTracks,
            itemSize,
            estimatedItemSize,
            estimatedItemSizeForContentType,
            itemContentType,
            liveScrollOnThumbDrag,
            inverted,
            { dragging ->
                thumbDragging = dragging
            },
        )
    }
}
