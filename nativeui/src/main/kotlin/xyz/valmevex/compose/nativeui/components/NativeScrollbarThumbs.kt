/*
 * Connects scrollbar state to the thumb composables and keeps the layout measurements the thumbs
 * rely on. Small private writers store the viewport's window bounds, the container size and a
 * hover flag in MutableState holders. The thumb wrappers read those holders during composition, so
 * a new measurement reaches the thumbs on the next recomposition. Each thumb wrapper takes its
 * scroll state from NativeScrollbarState. A LazyColumn wrapper fills its space and never reverses
 * its layout.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import xyz.valmevex.compose.nativeui.theme.NativeScrollbarTokens

// Records the viewport bounds in window coordinates.
private fun updateViewportBounds(
    viewportBounds: MutableState<Rect>,
    coordinates: LayoutCoordinates,
) {
    // These bounds are clipped by ancestor layouts, so a partly hidden viewport records a smaller
    // rectangle.
    viewportBounds.value = coordinates.boundsInWindow()
}

// Records the container size used to lay out the thumbs.
private fun updateContainerSize(
    containerWidth: MutableState<Int>,
    containerHeight: MutableState<Int>,
    size: IntSize,
) {
    // Two separate writes, so a reader between them can see the new width with the old height.
    containerWidth.value = size.width
    containerHeight.value = size.height
}

// Set to true on pointer enter and to false on pointer exit.
private fun markHovered(
    hovered: MutableState<Boolean>,
    value: Boolean,
) {
    // Writing the same value again does not count as a change, so repeated enter events cause no
    // extra recomposition.
    hovered.value = value
}

@Composable
private fun ScrollbarContentBox(
    scrollModifier: Modifier,
    padding: Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // Padding comes after scrollModifier in the chain, so the content is inset inside whatever
    // scrollModifier applies rather than outside it.
    Box(
        modifier = scrollModifier.padding(padding),
        content = content,
    )
}

/**
 * Unlike HorizontalThumb, the sizes arrive already resolved, so no token fallback is applied here.
 */
@Composable
internal fun AnimatedVisibilityScope.VerticalThumb(
    state: NativeScrollbarState,
    resolvedVerticalSize: Dp,
    resolvedVerticalHitSize: Dp,
    yPlacement: NativeScrollbarYPlacement,
    inverted: Boolean,
    containerHeight: MutableState<Int>,
) {
    // Reading containerHeight.value here makes this thumb recompose whenever a new measured height
    // is stored.
    NativeVerticalScrollbarThumb(
        state.verticalScrollState,
        containerHeight.value,
        resolvedVerticalSize,
        resolvedVerticalHitSize,
        yPlacement,
        inverted,
    )
}

@Composable
internal fun AnimatedVisibilityScope.HorizontalThumb(
    state: NativeScrollbarState,
    size: Dp,
    tokens: NativeScrollbarTokens,
    inverted: Boolean,
    containerWidth: MutableState<Int>,
) {
    // Dp.takeOrElse uses tokens.height only when size is Dp.Unspecified. For example, an
    // unspecified size takes the token height, while 6.dp stays 6.dp.
    NativeHorizontalScrollbarThumb(
        state.horizontalScrollState,
        containerWidth.value,
        size.takeOrElse { tokens.height },
        inverted,
    )
}

@Composable
private fun NativeLazyScrollbarContent(
    state: LazyListState,
    contentPadding: PaddingValues,
    verticalArrangement: Arrangement.Vertical,
    horizontalAlignment: Alignment.Horizontal,
    content: LazyListScope.() -> Unit,
) {
    // reverseLayout is fixed to false, so item 0 always sits at the top.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = contentPadding,
        reverseLayout = false,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment,
        content = content,
    )
}
