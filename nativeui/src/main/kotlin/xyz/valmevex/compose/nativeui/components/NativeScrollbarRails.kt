/*
 * Builds the vertical scrollbar rails used inside an animated-visibility block, one for a
 * LazyListState and one for a ScrollState. Each rail is a full-height Box that reserves the
 * thumb's hit width plus an edge inset, then passes its inputs to the matching thumb composable.
 * The scroll-state rail also passes a container height held in a MutableState<Int>. The
 * onSizeChanged modifiers at the end write that kind of value, in pixels, from measured size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Rail shown while the lazy-list scrollbar is visible; the edge inset goes on the placement side only.
@Composable
internal fun AnimatedVisibilityScope.NativeLazyVerticalScrollbar(
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    state: LazyListState,
    resolvedSize: Dp,
    itemSize: Dp,
    estimatedItemSize: Dp,
    estimatedItemSizeForContentType: (Any?) -> Dp,
    itemContentType: (Int) -> Any?,
    liveScrollOnThumbDrag: Boolean,
    inverted: Boolean,
    onDragActiveChange: (Boolean) -> Unit,
) {
    // Left placement pads the start side, which puts the inset between the rail's leading edge and
    // the thumb.
    val startPadding =
        if (yPlacement == NativeScrollbarYPlacement.Left) {
            NativeScrollbarRailEdgeInset
        } else {
            0.dp
        }
    val endPadding =
        if (yPlacement == NativeScrollbarYPlacement.Right) {
            NativeScrollbarRailEdgeInset
        } else {
            0.dp
        }
    // Width is hitSize plus one inset, and for Left or Right exactly one side pads by that inset,
    // so the thumb keeps exactly hitSize. For example, Left with a 12.dp hitSize puts the inset
    // before a 12.dp area. A placement that is neither Left nor Right gets no padding, so the
    // thumb area keeps hitSize plus the inset.
    Box(
        modifier =
            Modifier
                .width(hitSize + NativeScrollbarRailEdgeInset)
                .fillMaxHeight()
                .padding(start = startPadding, end = endPadding),
    ) {
        // Arguments are positional, so their order must match the thumb's parameter list.
        // onDragActiveChange is forwarded unchanged.
        NativeLazyVerticalScrollbarThumb(
            state,
            resolvedSize,
            hitSize,
            yPlacement,
            itemSize,
            estimatedItemSize,
            estimatedItemSizeForContentType,
            itemContentType,
            liveScrollOnThumbDrag,
            inverted,
            onDragActiveChange,
        )
    }
}

// Rail shown while the scroll-state scrollbar is visible; the edge inset goes on the placement side only.
@Composable
internal fun AnimatedVisibilityScope.NativeScrollStateVerticalScrollbar(
    hitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    state: ScrollState,
    resolvedSize: Dp,
    inverted: Boolean,
    containerHeight: MutableState<Int>,
) {
    // Same padding rule as the lazy rail. The two rails differ only in the thumb they host and
    // that thumb's inputs.
    val startPadding =
        if (yPlacement == NativeScrollbarYPlacement.Left) {
            NativeScrollbarRailEdgeInset
        } else {
            0.dp
        }
    val endPadding =
        if (yPlacement == NativeScrollbarYPlacement.Right) {
            NativeScrollbarRailEdgeInset
        } else {
            0.dp
        }
    Box(
        modifier =
            Modifier
                .width(hitSize + NativeScrollbarRailEdgeInset)
                .fillMaxHeight()
                .padding(start = startPadding, end = endPadding),
    ) {
        // Reading containerHeight.value during composition makes this rail recompose when the
        // stored height changes, so the thumb gets the latest measured pixel height.
        NativeVerticalScrollbarThumb(
            state,
            containerHeight.value,
            resolvedSize,
            hitSize,
            yPlacement,
            inverted,
        )
    }
}

// Keeps the measured container height for the vertical scroll-state thumb.
private fun Modifier.trackContainerHeight(containerHeight: MutableState<Int>): Modifier =
    onSizeChanged { containerHeight.value = it.height }

// Keeps the measured container width for the horizontal scroll-state thumb.
private fun Modifier.trackContainerWidth(containerWidth: MutableState<Int>): Modifier =
    onSizeChanged { containerWidth.value = it.width }
