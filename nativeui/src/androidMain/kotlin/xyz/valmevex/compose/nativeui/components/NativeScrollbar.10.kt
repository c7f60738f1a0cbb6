/*
 * Wraps scrollable content in a Box and lays native-styled scrollbars over it. NativeScrollbar
 * reads a NativeScrollbarState for bar sizes, offset, range and scroll flags. From the placements
 * and the hover state it decides which of the vertical and horizontal bars to show. For the Hover
 * trigger it also draws a shaded outline of the content area, and it can forward mouse-wheel
 * deltas to an onScroll callback. NativeLazyScrollbar puts a LazyColumn under
 * NativeLazyVerticalScrollbar, which sizes the rail and fades it in and out according to the
 * trigger, hover and thumb-drag state. On desktop the bar thickness is capped at
 * NativeSystemScrollbarMaxThickness dp in both NativeScrollbar and NativeLazyVerticalScrollbar.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp

/**
 * Upper bound in dp for bar thickness on desktop. NativeScrollbar and NativeLazyVerticalScrollbar
 * both clamp their size to it, so a 20.dp request becomes 16.dp there.
 */
private const val NativeSystemScrollbarMaxThickness = 16f

// Space kept between the vertical rail and the side it is placed on.
private val NativeScrollbarRailEdgeInset: Dp = 0.dp

/**
 * Lays state-driven bars over `content`. `state` is read on every recomposition for sizes and
 * scroll position. The placements choose a side for each axis or hide it, and the Hover trigger
 * also turns on the outline drawing. When both bar sizes in `state` are zero, only the content is
 * shown, still with wheel forwarding.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeScrollbar(
    modifier: Modifier = Modifier,
    state: NativeScrollbarState,
    xScrollable: Boolean = true,
    size: Dp = NativeScrollbarDefaults.Thickness,
    trigger: NativeScrollbarTrigger = NativeScrollbarDefaults.Trigger,
    xPlacement: NativeScrollbarXPlacement = NativeScrollbarDefaults.XPlacement,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarDefaults.YPlacement,
    contentPadding: Dp = NativeScrollbarDefaults.ContentPadding,
    inverted: Boolean = NativeScrollbarDefaults.Inverted,
    onScroll: ((deltaX: Float, deltaY: Float) -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // Last measured container size. In this function it is written only by the onSizeChanged in
    // the zero-size branch, and it is a key of xScrollState.
    val containerSize = remember { mutableStateOf(IntSize(0, 0)) }
    // True while the pointer is over either bar. The bars' Enter and Exit handlers set it, and it
    // is a remember key of both visibility rules, so hovering recomputes them.
    val hovered = remember { mutableStateOf(false) }
    // Holds the latest value reported by either bar's onDragActiveChange callback.
    val thumbDragging = remember { mutableStateOf(false) }
    // Keyed on `state` and `xScrollable`, so passing a different state or toggling the axis flag
    // starts again with an empty map.
    val measuredContent =
        remember(state, xScrollable) {
            mutableMapOf<String, Pair<Int, Int>>()
        }
    // The key is `onScroll`, so the loop restarts and calls the new callback whenever a different
    // lambda is passed.
    val scrollbarPointerModifier =
        if (onScroll != null) {
            Modifier.pointerInput(onScroll) {
                // The loop runs until its coroutine is cancelled, which happens when the
                // `onScroll` key changes or the modifier leaves composition.
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        // Only wheel events are forwarded. Other events (hover, presses, drags)
                        // are skipped and left for other handlers.
                        if (event.type != PointerEventType.Scroll) continue
                        // An event with no changes is skipped. Only the first change supplies the
                        // delta that is forwarded.
                        val change = event.changes.firstOrNull() ?: continue
                        // Consuming marks the change, so other handlers that check for consumption
                        // do not act on this wheel event again.
                        change.consume()
                        val delta = change.scrollDelta
                        onScroll(delta.x, delta.y)
                    }
                }
            }
        } else {
            // With no callback, no pointer handling is added and wheel events reach other handlers
            // unchanged.
            Modifier
        }
    // Left or Right placement allows the vertical bar, and Hidden rules it out whatever width the
    // state reports. The horizontal flag below follows the same rule with Top and Bottom.
    val verticalAllowed =
        when (yPlacement) {
            NativeScrollbarYPlacement.Right, NativeScrollbarYPlacement.Left -> true
            NativeScrollbarYPlacement.Hidden -> false
        }
    val horizontalAllowed =
        when (xPlacement) {
            NativeScrollbarXPlacement.Bottom, NativeScrollbarXPlacement.Top -> true
            NativeScrollbarXPlacement.Hidden -> false
        }
    // Example: 20.dp on desktop becomes 16.dp and 12.dp stays 12.dp. On other platforms the
    // requested size is used as is.
    val resolvedSize =
        if (Platform.current == Platform.Desktop) {
            size.coerceAtMost(NativeSystemScrollbarMaxThickness.dp)
        } else {
            size
        }

    // When no width and no height are reported, there is nothing to draw. The content is laid out
    // at full size and its size is recorded before returning.
    if (state.scrollbarWidthPx == 0 && state.scrollbarHeightPx == 0) {
        Box(
            modifier =
                modifier
                    .fillMaxSize()
                    .then(scrollbarPointerModifier)
                    .onSizeChanged { containerSize.value = it },
        ) {
            content()
        }
        return
    }

    // Converts the state's pixel width to dp and falls back to 0.dp when the converted value is
    // not positive. For example, 24 px at density 2 gives 12.dp, and 0 or negative px give 0.dp.
    // The result serves only as a remember key below.
    val scrollbarWidthDp =
        with(LocalDensity.current) {
            state.scrollbarWidthPx
                .takeIf {
                    it
                        .toDp()
                        .value >
                        0
                }?.toDp() ?: 0.dp
        }
    // Same conversion for the horizontal bar's height, with the same 0.dp fallback.
    val scrollbarHeightDp =
        with(LocalDensity.current) {
            state.scrollbarHeightPx
                .takeIf {
                    it
                        .toDp()
                        .value >
                        0
                }?.toDp() ?: 0.dp
        }
    // A vertical bar is counted when the axis is allowed and the state has a width. It is dropped
    // only while hovered and the horizontal bar's end is still reachable. For example, with Bottom
    // placement, hovered, canScrollForward, offset 100 and range 500, this is false. Offsets,
    // range and `canScroll` flags are keys too, so scrolling recomputes this.
    val hasVerticalScrollbar =
        remember(
            verticalAllowed,
            state.scrollbarWidthPx,
            scrollbarWidthDp,
            hovered.value,
            state.scrollOffset,
            state.canScrollForward,
            state.canScrollBackward,
            state.scrollableRangePx,
        ) {
            verticalAllowed &&
                state.scrollbarWidthPx > 0 &&
                (
                    xPlacement == NativeScrollbarXPlacement.Hidden ||
                        !(
                            hovered.value &&
                                when (xPlacement) {
                                    // For Top placement, the vertical bar is dropped while hovered
                                    // only if backward scrolling is possible and the offset is
                                    // above zero. At offset 0 this case is false, so the bar
                                    // stays.
                                    NativeScrollbarXPlacement.Top ->
                                        state.canScrollBackward &&
                                            state.scrollOffset > 0

                                    NativeScrollbarXPlacement.Bottom -> {
                                        state.canScrollForward &&
                                            state.scrollOffset < state.scrollableRangePx.toInt()
                                    }

                                    else -> false
                                }
                        )
                )
        }
    // Mirror of the vertical rule: Left pairs with backward scrolling and Right with forward
    // scrolling. As above, scroll position changes recompute this.
    val hasHorizontalScrollbar =
        remember(
            horizontalAllowed,
            state.scrollbarHeightPx,
            scrollbarHeightDp,
            hovered.value,
            state.scrollOffset,
            state.canScrollForward,
            state.canScrollBackward,
            state.scrollableRangePx,
        ) {
            horizontalAllowed &&
                state.scrollbarHeightPx > 0 &&
                (
                    yPlacement == NativeScrollbarYPlacement.Hidden ||
                        !(
                            hovered.value &&
                                when (yPlacement) {
                                    NativeScrollbarYPlacement.Left ->
                                        state.canScrollBackward &&
                                            state.scrollOffset > 0

                                    // The range is truncated with toInt before the comparison. A
                                    // range of 500.7 with offset 500 therefore counts as the end
                                    // being reached, this case is false, and the horizontal bar is
                                    // kept.
                                    NativeScrollbarYPlacement.Right -> {
                                        state.canScrollForward &&
                                            state.scrollOffset < state.scrollableRangePx.toInt()
                                    }

                                    else -> false
                                }
                        )
                )
        }

    // The only keys are the axis flag, the placement and the container size. The scroll flags read
    // inside are captured when one of these changes and are not re-read on each scroll.
    val xScrollState =
        remember(
            horizontalAllowed,
            xPlacement,
            containerSize.value,
        ) {
            // A disallowed axis or an unmeasured container (width 0) yields an empty state.
            if (!horizontalAllowed || containerSize.value.width == 0) {
                return@remember HorizontalNativeScrollbarState(0, 0)
            }

            // For Bottom placement with both scroll directions available, the dp value of
            // resolvedSize is subtracted as a plain number. For example, width 300 and 12.dp give
            // scrollbarWidth 288, and in every other case the full width is used.
            val horizontalPlacementPadding =
                if (
                    xPlacement == NativeScrollbarXPlacement.Bottom &&
                    state.canScrollForward &&
                    state.canScrollBackward
                ) {
                    resolvedSize.value.toInt()
                } else {
                    0
                }

            // Hidden again yields an empty state. Top and Bottom both use the full container width
            // as containerWidth.
            return@remember if (xPlacement != NativeScrollbarXPlacement.Hidden) {
                HorizontalNativeScrollbarState(
                    scrollbarWidth =
                        containerSize.value.width -
                            horizontalPlacementPadding,
                    containerWidth = containerSize.value.width,
                )
            } else {
                HorizontalNativeScrollbarState(0, 0)
            }
        }

    // Content is the first child, so the outline and the bars that follow are drawn over it.
    Box(modifier = modifier.then(scrollbarPointerModifier)) {
        content()

        // With both axes hidden, nothing is laid over the content.
        if (yPlacement == NativeScrollbarYPlacement.Hidden && xPlacement == NativeScrollbarXPlacement.Hidden) return@Box

        // The outline appears only for the Hover trigger and only when the state reports both a
        // width and a height.
        if (trigger == NativeScrollbarTrigger.Hover &&
            state.scrollbarWidthPx > 0 &&
            state.scrollbarHeightPx > 0
        ) {
            // Theme-dependent color used for both the translucent fill and the stroke of the
            // outline.
            val borderColor = NativeScrollbarDefaults.MdnColorForTheme()

            // Each branch builds the outline for one placement pair, in canvas pixels.
            // `resolvedSize` is converted to pixels, so a shown bar pulls the matching edge
            // inward. For example, Left/Bottom with the horizontal bar shown, height 400 px and
            // size 16.dp at density 1 puts the lower edge at 384.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Inside the Canvas lambda, `size` is the DrawScope's canvas size in pixels and
                // shadows the Dp parameter, which is why bar thickness comes from
                // resolvedSize.toPx().
                val shadow =
                    when (yPlacement) {
                        // Left placement: while the vertical bar is shown, the outline's left edge
                        // sits one thickness in from the left side. Otherwise it starts at x 0.
                        NativeScrollbarYPlacement.Left ->
                            when (xPlacement) {
                                NativeScrollbarXPlacement.Bottom, NativeScrollbarXPlacement.Hidden ->
                                    buildPath {
                                        moveTo(
                                            (
                                                if (hasVerticalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                            0f,
                                        )
                                        lineTo(size.width, 0f)
                                        lineTo(
                                            size.width,
                                            size.height -
                                                (
                                                    if (hasHorizontalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                        )
                                        lineTo(
                                            (
                                                if (hasVerticalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                            size.height -
                                                (
                                                    if (hasHorizontalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                        )
                                    }

                                // Left with Top: the left edge and the top edge both move inward
                                // for their shown bars, while the lower edge stays at the full
                                // canvas height.
                                NativeScrollbarXPlacement.Top ->
                                    buildPath {
                                        moveTo(
                                            (
                                                if (hasVerticalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                            (
                                                if (hasHorizontalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                        )
                                        lineTo(
                                            size.width,
                                            (
                                                if (hasHorizontalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                        )
                                        lineTo(size.width.toFloat(), size.height.toFloat())
                                        lineTo(
                                            (
                                                if (hasVerticalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                            size.height.toFloat(),
                                        )
                                    }
                            }

                        NativeScrollbarYPlacement.Right ->
                            when (xPlacement) {
                                NativeScrollbarXPlacement.Bottom, NativeScrollbarXPlacement.Hidden ->
                                    buildPath {
                                        // Right placement keeps the outline one thickness short of
                                        // the right edge while the vertical bar is shown.
                                        moveTo(0f, 0f)
                                        lineTo(
                                            size.width -
                                                (
                                                    if (hasVerticalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                            0f,
                                        )
                                        // The lower-right corner moves in on both axes. With width
                                        // 300, height 400, a thickness of 16 px and both bars
                                        // shown, it lands at (284, 384).
                                        lineTo(
                                            size.width -
                                                (
                                                    if (hasVerticalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                            size.height -
                                                (
                                                    if (hasHorizontalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                        )
                                        lineTo(
                                            0f,
                                            size.height -
                                                (
                                                    if (hasHorizontalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                        )
                                    }

                                // Right with Top: while the vertical bar is shown, the right edge
                                // moves in by one thickness, and the outline reaches the full
                                // canvas height.
                                NativeScrollbarXPlacement.Top ->
                                    buildPath {
                                        moveTo(
                                            0f,
                                            (
                                                if (hasVerticalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                        )
                                        lineTo(
                                            size.width -
                                                (
                                                    if (hasVerticalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                            0f,
                                        )
                                        lineTo(
                                            size.width -
                                                (
                                                    if (hasVerticalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                            size.height,
                                        )
                                        lineTo(0f, size.height)
                                    }
                            }

                        // With the vertical axis hidden, only the horizontal bar can move an edge
                        // of the outline.
                        NativeScrollbarYPlacement.Hidden ->
                            when (xPlacement) {
                                NativeScrollbarXPlacement.Bottom ->
                                    buildPath {
                                        moveTo(0f, 0f)
                                        lineTo(size.width, 0f)
                                        lineTo(
                                            size.width,
                                            size.height -
                                                (
                                                    if (hasHorizontalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                        )
                                        lineTo(
                                            0f,
                                            size.height -
                                                (
                                                    if (hasHorizontalScrollbar) {
                                                        resolvedSize.toPx()
                                                    } else {
                                                        0f
                                                    }
                                                ),
                                        )
                                    }

                                NativeScrollbarXPlacement.Top ->
                                    buildPath {
                                        moveTo(
                                            0f,
                                            (
                                                if (hasHorizontalScrollbar) {
                                                    resolvedSize.toPx()
                                                } else {
                                                    0f
                                                }
                                            ),
                                        )
                                        lineTo(size.width, resolvedSize.toPx())
                                        lineTo(size.width, size.height.toFloat())
                                        lineTo(0f, size.height.toFloat())
                                    }

                                // Both axes hidden gives no outline. The earlier return at the
                                // start of the Box also stops before reaching here in that case.
                                NativeScrollbarXPlacement.Hidden -> {
                                    null
                                }
                            }
                    }

                // The outline is drawn twice: first a fill at 30% alpha of the border color, then
                // a 2-pixel stroke at full color. Each draw also prints the path bounds and both
                // placement names to standard output.
                if (shadow != null) {
                    println(
                        "shadow drawn: ${shadow.getBounds()}, placement is x: ${yPlacement.name} and y: ${xPlacement.name}",
                    )
                    drawPath(shadow, borderColor.copy(alpha = 0.3f))
                    drawPath(shadow, borderColor, style = Stroke(width = 2f))
                }
            }
        }

        // The vertical bar is aligned TopEnd for Right and TopStart otherwise. Its Enter and Exit
        // events toggle `hovered`, which feeds back into both visibility rules above and can hide
        // or show a bar on the next recomposition.
        if (hasVerticalScrollbar) NativeStateDrivenScrollbar(
            state = state,
            size = resolvedSize,
            inverted = inverted,
            onDragActiveChange = {
                thumbDragging.value = it
            },
            modifier =
                Modifier
                    .align(if (yPlacement == NativeScrollbarYPlacement.Right) Alignment.TopEnd else Alignment.TopStart)
                    .onPointerEvent(PointerEventType.Enter) { hovered.value = true }
                    .onPointerEvent(PointerEventType.Exit) { hovered.value = false },
            orientation = NativeScrollbarOrientation.Vertical,
        )
        // The horizontal bar sits at BottomStart for Bottom and at TopStart for Top. Its hover
        // events update the same `hovered` flag as the vertical bar.
        if (hasHorizontalScrollbar) NativeStateDrivenScrollbar(
            state = state,
            size = resolvedSize,
            inverted = inverted,
            onDragActiveChange = {
                thumbDragging.value = it
            },
            modifier =
                Modifier
                    .align(if (xPlacement == NativeScrollbarXPlacement.Bottom) Alignment.BottomStart else Alignment.TopStart)
                    .onPointerEvent(PointerEventType.Enter) { hovered.value = true }
                    .onPointerEvent(PointerEventType.Exit) { hovered.value = false },
            orientation = NativeScrollbarOrientation.Horizontal,
        )
    }
}

/**
 * Lays out a LazyColumn that fills a Box and places a vertical scrollbar over it that reads the
 * same LazyListState. Size, estimate and content-type parameters are passed to the bar unchanged,
 * and `trigger` together with the hover and drag flags decides whether the bar is visible.
 */
@Suppress("OPT_IN_APPLY")
@Composable
internal fun NativeLazyScrollbar(
    modifier: Modifier = Modifier,
    state: LazyListState,
    trigger: NativeScrollbarTrigger = NativeScrollbarDefaults.Trigger,
    size: Dp = NativeScrollbarDefaults.Thickness,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarDefaults.YPlacement,
    itemSize: Dp = NativeScrollbarDefaults.HeightForScrollableItems,
    estimatedItemSize: Dp = NativeScrollbarDefaults.EstimatedHeightForItems,
    estimatedItemSizeForContentType: (contentType: Any?) -> Dp? = { null },
    itemContentType: (index: Int) -> Any? = { null },
    liveScrollOnThumbDrag: Boolean = false,
    inverted: Boolean = NativeScrollbarDefaults.Inverted,
    contentPadding: PaddingValues = PaddingValues(),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: LazyListScope.() -> Unit,
) {
    // Window-space bounds of the whole Box, refreshed each time its global layout position is
    // reported.
    val viewportBounds = remember { mutableStateOf(Rect.Zero) }
    // Set by the bar's Enter and Exit events, and read by the Hover trigger rule.
    val hovered = remember { mutableStateOf(false) }
    // Set through the bar's onDragActiveChange, and read by both the Hover and the OnScroll
    // trigger rules.
    val thumbDragging = remember { mutableStateOf(false) }

    Box(
        modifier =
            modifier.onGloballyPositioned {
                viewportBounds.value = it.boundsInWindow()
            },
    ) {
        // The list is the first child and fills the Box, so the bar added after it is drawn on
        // top.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            horizontalAlignment = horizontalAlignment,
            content = content,
        )
        // Right placement aligns the bar to the top-right corner, and any other placement aligns
        // it to the top-left.
        NativeLazyVerticalScrollbar(
            state = state,
            modifier =
                Modifier
                    .then(
                        if (yPlacement == NativeScrollbarYPlacement.Right) {
                            Modifier.align(Alignment.TopEnd)
                        } else {
                            Modifier.align(alignment = Alignment.TopStart)
                        },
                    ).nativeOnPointerEvent(PointerEventType.Enter) {
                        hovered.value = true
                    }.nativeOnPointerEvent(PointerEventType.Exit) {
                        hovered.value = false
                    },
            size = size,
            yPlacement = yPlacement,
            visible =
                when (trigger) {
                    // Including thumbDragging keeps the bar shown while a drag continues after the
                    // pointer leaves the bar or the list stops scrolling. For example, with Hover,
                    // hovered false and dragging true give visible true.
                    NativeScrollbarTrigger.AlwaysVisible -> true
                    NativeScrollbarTrigger.Hover -> hovered.value || thumbDragging.value
                    NativeScrollbarTrigger.OnScroll -> state.isScrollInProgress || thumbDragging.value
                },
            itemSize = itemSize,
            estimatedItemSize = estimatedItemSize,
            estimatedItemSizeForContentType = estimatedItemSizeForContentType,
            itemContentType = itemContentType,
            liveScrollOnThumbDrag = liveScrollOnThumbDrag,
            inverted = inverted,
            onDragActiveChange = {
                thumbDragging.value = it
            },
        )
    }
}

/**
 * Draws one vertical rail with its thumb for a LazyListState. `visible` drives a fade in and out,
 * and the thumb receives both the drawn thickness and a wider hit size.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Suppress("OPT_IN_APPLY")
@Composable
internal fun NativeLazyVerticalScrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier,
    size: Dp = NativeScrollbarDefaults.Thickness,
    yPlacement: NativeScrollbarYPlacement = NativeScrollbarDefaults.YPlacement,
    visible: Boolean = true,
    itemSize: Dp = NativeScrollbarDefaults.HeightForScrollableItems,
    estimatedItemSize: Dp = NativeScrollbarDefaults.EstimatedHeightForItems,
    estimatedItemSizeForContentType: (contentType: Any?) -> Dp? = { null },
    itemContentType: (index: Int) -> Any? = { null },
    liveScrollOnThumbDrag: Boolean = false,
    inverted: Boolean = NativeScrollbarDefaults.Inverted,
    onDragActiveChange: (Boolean) -> Unit = {},
) {
    // Same desktop cap as in NativeScrollbar. For example, 24.dp becomes 16.dp on desktop and
    // stays 24.dp elsewhere.
    val resolvedSize =
        if (Platform.current == Platform.Desktop) {
            size.coerceAtMost(NativeSystemScrollbarMaxThickness.dp)
        } else {
            size
        }
    // The hit area is at least 20.dp wide. Because the desktop thickness is at most 16.dp, the
    // desktop hit size is always 20.dp, while on other platforms 24.dp stays 24.dp.
    val hitSize = resolvedSize.coerceAtLeast(20.dp)

    // When `visible` turns false, the rail fades out. AnimatedVisibility removes its content once
    // the exit fade finishes, so the thumb is not composed while hidden.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = modifier,
    ) {
        // The rail is hitSize plus the inset wide. The inset is applied as padding only on the
        // side named by yPlacement, so Left leaves the gap at the start and Right at the end.
        Box(
            modifier =
                Modifier
                    .width(hitSize + NativeScrollbarRailEdgeInset)
                    .fillMaxHeight()
                    .padding(
                        start = if (yPlacement == NativeScrollbarYPlacement.Left) NativeScrollbarRailEdgeInset else 0.dp,
                        end = if (yPlacement == NativeScrollbarYPlacement.Right) NativeScrollbarRailEdgeInset else 0.dp,
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Both sizes are passed, so the thumb gets the drawn thickness and the width of the
            // rail it sits in, along with the placement, the size estimates and the drag callback.
            NativeLazyVerticalScrollbarThumb(
                state = state,
                resolvedSize = resolvedSize,
                hitSize = hitSize,
                yPlacement = yPlacement,
                itemSize = itemSize,
                estimatedItemSize = estimatedItemSize,
                estimatedItemSizeForContentType = estimatedItemSizeForContentType,
                itemContentType = itemContentType,
                liveScrollOnThumbDrag = liveScrollOnThumbDrag,
                inverted = inverted,
                onDragActiveChange = onDragActiveChange,
            )
        }
    }
}
