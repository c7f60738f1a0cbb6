/*
 * Two private composables build the scrollbar rail, one vertical and one horizontal, and each
 * places its thumb at the rail's top-start corner. The container size comes in as a MutableState
 * that the caller fills. Each composable reads .value while composing, so a new measured size
 * recomposes the rail and passes the updated length to the thumb. Each rail is the thumb thickness
 * plus NativeScrollbarRailEdgeInset, and padding then gives that inset back on the outer edge.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Rail content shown while the vertical scrollbar is visible; the container
// height is measured by the enclosing scrollbar and only read here.
@Composable
private fun AnimatedVisibilityScope.VerticalScrollbarContent(
    state: ScrollState,
    inverted: Boolean,
    hitSize: Dp,
    size: Dp,
    yPlacement: NativeScrollbarYPlacement,
    containerHeight: MutableState<Int>,
) {
    // The rail is hitSize plus the inset wide. For Left or Right placement, padding removes the
    // inset from exactly one side. For example, with hitSize 20.dp and an inset of 4.dp, the Box
    // is 24.dp wide and leaves 20.dp for the thumb.
    Box(
        modifier = Modifier
            .width(hitSize + NativeScrollbarRailEdgeInset)
            .fillMaxHeight()
            .padding(
                start = if (yPlacement == NativeScrollbarYPlacement.Left) {
                    NativeScrollbarRailEdgeInset
                } else {
                    0.dp
                },
                end = if (yPlacement == NativeScrollbarYPlacement.Right) {
                    NativeScrollbarRailEdgeInset
                } else {
                    0.dp
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The measured height is passed as a plain Int, read on each composition.
        NativeVerticalScrollbarThumb(
            state,
            containerHeight.value,
            size,
            hitSize,
            yPlacement,
            inverted,
        ) {}
    }
}

// Rail content shown while the horizontal scrollbar is visible; the container
// width is measured by the enclosing scrollbar and only read here.
@Composable
private fun AnimatedVisibilityScope.HorizontalScrollbarContent(
    state: ScrollState,
    inverted: Boolean,
    size: Dp,
    containerWidth: MutableState<Int>,
) {
    // All of the inset goes to bottom padding, so the thumb's size-tall band stays clear of the
    // bottom edge.
    Box(
        modifier = Modifier
            .height(size + NativeScrollbarRailEdgeInset)
            .fillMaxWidth()
            .padding(bottom = NativeScrollbarRailEdgeInset),
        contentAlignment = Alignment.TopStart,
    ) {
        // Unlike the vertical thumb, no separate hit size or placement is passed here.
        NativeHorizontalScrollbarThumb(
            state = state,
            containerWidth = containerWidth.value,
            size = size,
            inverted = inverted,
        ) {}
    }
}
