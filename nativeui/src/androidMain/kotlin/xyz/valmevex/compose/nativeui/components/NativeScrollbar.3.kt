/*
 * Shows a LazyColumn inside a Box with a vertical scrollbar drawn over it, and decides when the
 * scrollbar tracks are shown based on hover, list scrolling and thumb dragging. Pointer enter and
 * exit events set the hover flag, and the scrollbar reports drag start and end through its
 * trailing callback. The list content can read the viewport's layout coordinates and a scroll
 * signal holder through composition locals. The scrollbar sits at the end or start edge depending
 * on yPlacement.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent

@Composable
public fun NativeLazyScrollbar(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    trigger: NativeScrollbarTrigger = NativeScrollbarTrigger.Hover,
    size: Dp = Dp.Unspecified,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarYPlacement.Right,
    itemSize: Dp = Dp.Unspecified,
    estimatedItemSize: Dp = Dp.Unspecified,
    estimatedItemSizeForContentType: (contentType: Any) -> Dp = { _ -> Dp.Unspecified },
    itemContentType: (index: Int) -> Any? = { _ -> null },
    liveScrollOnThumbDrag: Boolean = true,
    inverted: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: LazyListScope.() -> Unit,
) {
    var hovered by remember { mutableStateOf(false) }
    var thumbDragging by remember { mutableStateOf(false) }
    // Stays null until the Box is first laid out, so content that reads
    // LocalNativeLazyViewportBounds must handle null.
    var viewportBounds by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Recomputed on every recomposition from the trigger and the three live states, so showing or
    // hiding the tracks follows any change in hovering, scrolling or dragging.
    val showTracks = nativeScrollbarTracksVisible(
        trigger,
        hovered,
        state.isScrollInProgress,
        thumbDragging,
    )
    // Packs item index and in-item offset into one value that changes on every scroll step.
    val scrollSignal = state.firstVisibleItemIndex * 100_000 + state.firstVisibleItemScrollOffset
    // For example, index 3 with offset 250 gives 300250. The holder is created once, and
    // SideEffect writes the latest value after each committed composition, so readers of the local
    // keep the same object while only its value changes.
    val scrollSignalHolder = remember { NativeLazyScrollSignalHolder(scrollSignal) }
    SideEffect {
        scrollSignalHolder.value = scrollSignal
    }
    // Storing the coordinates in state causes a recomposition, which passes fresh bounds to the
    // composition local below.
    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates -> viewportBounds = coordinates }
            .nativeOnPointerEvent(PointerEventType.Enter) { hovered = true }
            .nativeOnPointerEvent(PointerEventType.Exit) { hovered = false },
        contentAlignment = Alignment.TopStart,
    ) {
        CompositionLocalProvider(
            LocalNativeLazyViewportBounds provides viewportBounds,
            LocalNativeLazyScrollSignal provides scrollSignalHolder,
        ) {
            LazyColumn(
                state = state,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                horizontalAlignment = horizontalAlignment,
                content = content,
            )
        }
        // Placed after the LazyColumn in the Box so it draws on top. The size lambda turns a null
        // content type into Dp.Unspecified, so estimatedItemSizeForContentType is only ever called
        // with non-null values.
        NativeLazyVerticalScrollbar(
            state,
            Modifier.align(if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.CenterEnd else Alignment.CenterStart),
            size,
            yPlacement,
            showTracks,
            itemSize,
            estimatedItemSize,
            { contentType: Any? -> if (contentType == null) Dp.Unspecified else estimatedItemSizeForContentType(contentType) },
            itemContentType,
            liveScrollOnThumbDrag,
            inverted,
        ) { dragging -> thumbDragging = dragging }
    }
}
