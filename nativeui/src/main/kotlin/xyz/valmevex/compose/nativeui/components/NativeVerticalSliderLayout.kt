/*
 * Lays out a vertical slider: a column box holds the rail, the mark dots, one thumb per handle and
 * their tooltips, and a row puts the mark labels beside that column. The column reports its
 * measured size through onRailSizeChange, and the caller passes it back as railSize. Taps and
 * drags on the column choose a handle through onNearestHandleIndex. They then report pointer y
 * positions in the column's own coordinates to the caller's update callbacks. Each thumb handles
 * focus, hover, press and Up/Down keys and reports them through the index callbacks. The caller
 * owns the slider's values and indices and returns them as parameters on the next composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Vertical slider layout: the rail, mark dots, thumbs and tooltips share one column box,
// the mark labels sit in a row beside it.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeVerticalSliderLayout(
    modifier: Modifier,
    spec: NativeSliderSpec,
    disabled: Boolean,
    tooltip: Boolean,
    showTooltip: Boolean,
    marks: Map<Float, NativeSliderMark>,
    markValues: List<Float>,
    activeRange: ClosedFloatingPointRange<Float>?,
    handleValues: List<Float>,
    displayFractions: List<Float>,
    railSize: IntSize,
    activeIndex: Int,
    focusIndex: Int,
    hoverIndex: Int,
    dragging: Boolean,
    railColor: Color,
    fillColor: Color,
    placement: NativeSliderTooltipPlacement,
    formatTooltip: ((Float) -> String)?,
    focusRequesters: List<FocusRequester>,
    keyboard: Boolean,
    reverse: Boolean,
    min: Float,
    max: Float,
    step: NativeSliderStep,
    onRailSizeChange: (IntSize) -> Unit,
    onHoverIndexChange: (Int) -> Unit,
    onFocusIndexChange: (Int) -> Unit,
    onActiveIndexChange: (Int) -> Unit,
    onBeginDrag: (Int, Float) -> Unit,
    onFinishDrag: () -> Unit,
    onNearestHandleIndex: (Float) -> Int,
    onUpdateFromPosition: (Int, Float) -> Unit,
    onUpdateByKeyboard: (Int, Int) -> Unit,
    thumb: (@Composable (Boolean) -> Unit)?,
) {
    val sliderTokens = NativeThemeDefaults.semantic.slider
    val density = LocalDensity.current
    // Pixel sizes are computed from the current density on each composition, so the thumb offsets
    // and tooltip gaps follow density changes.
    val thumbPx = with(density) { spec.thumbSize.toPx() }
    val tooltipGapPx = with(density) { 12.dp.toPx() }
    val markLabelGap = 12.dp
    // Vertical distance a thumb can travel inside the rail box. For example, a rail 200px tall
    // with a 20px thumb gives 180px; a rail shorter than the thumb gives 0 instead of a negative
    // travel.
    val railTravelPx = (railSize.height - thumbPx).coerceAtLeast(0f)
    // Half the thumb size, added with 4dp as vertical padding above and below the whole layout.
    val thumbOverflowEnd = spec.thumbSize / 2
    // Drag state survives recomposition; dragHandleIndex stays -1 whenever no drag is in progress.
    var dragRawOffset by remember { mutableStateOf(0f) }
    var dragHandleIndex by remember { mutableIntStateOf(-1) }
    // The pointerInput blocks are keyed only on disabled and so are not restarted when callbacks
    // change; these wrappers make the running gesture code call the latest callbacks.
    val nearestIndex by rememberUpdatedState(onNearestHandleIndex)
    val activeIndexUpdated by rememberUpdatedState(onActiveIndexChange)
    val focusIndexUpdated by rememberUpdatedState(onFocusIndexChange)
    val updateFromPositionUpdated by rememberUpdatedState(onUpdateFromPosition)
    val beginDragUpdated by rememberUpdatedState(onBeginDrag)
    val finishDragUpdated by rememberUpdatedState(onFinishDrag)

    // Disabled sliders are drawn faded with the theme's disabled opacity but keep the same layout.
    Row(
        modifier = modifier
            .alpha(if (disabled) sliderTokens.disabledOpacity else 1f)
            .padding(vertical = thumbOverflowEnd + 4.dp)
            .defaultMinSize(spec.minVerticalWidth, spec.minVerticalHeight),
        horizontalArrangement = Arrangement.spacedBy(markLabelGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The zIndex lifts the whole rail column, thumbs and tooltips included, above the mark
        // labels that share the Row.
        Box(modifier = Modifier.zIndex(3f).width(spec.thumbSize).fillMaxHeight()) {
        // The measured size of this box becomes railSize, so the tap and drag y offsets below and
        // the thumb offsets share one coordinate space.
        Box(
            modifier = Modifier.align(Alignment.CenterStart).width(spec.thumbSize).fillMaxHeight()
                .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                .onSizeChanged { onRailSizeChange(it) }
                .pointerInput(disabled) {
                    // When disabled, the gesture block returns at once and installs no tap
                    // detection; a change of disabled restarts the block because it is the key.
                    if (disabled) return@pointerInput
                    // A tap moves the handle nearest to the tap's y: that handle becomes focused
                    // and active before its value is updated from the tap position.
                    detectTapGestures { offset ->
                        val index = nearestIndex(offset.y)
                        focusIndexUpdated(index)
                        activeIndexUpdated(index)
                        // Any exception from the focus request or from the index lookup is
                        // swallowed, so the value update on the next line still runs.
                        runCatching { focusRequesters[index].requestFocus() }
                        updateFromPositionUpdated(index, offset.y)
                    }
                }.pointerInput(disabled) {
                    if (disabled) return@pointerInput
                    // The dragged handle is fixed at drag start; the raw offset accumulates the drag amounts.
                    detectDragGestures(
                        onDragStart = { offset ->
                            dragHandleIndex = nearestIndex(offset.y)
                            activeIndexUpdated(dragHandleIndex)
                            val activeIndex = dragHandleIndex
                            runCatching { focusRequesters[activeIndex].requestFocus() }
                            dragRawOffset = offset.y
                            beginDragUpdated(activeIndex, dragRawOffset)
                        },
                        onDragEnd = {
                            dragHandleIndex = -1
                            finishDragUpdated()
                        },
                        onDragCancel = {
                            dragHandleIndex = -1
                            finishDragUpdated()
                        },
                    ) { change, drag ->
                        dragRawOffset = dragRawOffset + drag.y
                        // If a drag event arrives while no handle is recorded, the handle nearest
                        // the current pointer position is used instead.
                        val activeIndex = dragHandleIndex.takeIf { it >= 0 }
                            ?: nearestIndex(change.position.y)
                        // The accumulated offset is passed, not change.position. For example, a
                        // drag that starts at y=50 and moves by +10 and then +5 reports 60 and
                        // then 65.
                        updateFromPositionUpdated(activeIndex, dragRawOffset)
                        // Consuming the change keeps enclosing gesture handlers, such as a scroll
                        // container, from also acting on this drag.
                        change.consume()
                    }
                },
        ) {
        // The final true argument marks the rail as vertical; the same value is passed to the mark
        // dots, thumb translation and labels in this layout.
        NativeSliderRail(
            Modifier.align(Alignment.Center).width(spec.trackThickness).fillMaxHeight(),
            railColor,
            fillColor,
            displayFractions,
            railSize,
            true,
            reverse,
        )
        // Mark dots are drawn only when marks exist, and they are placed from markValues against
        // min, max and reverse.
        if (marks.isNotEmpty()) {
            NativeSliderMarkDots(
                markValues = markValues,
                disabled = disabled,
                activeRange = activeRange,
                spec = spec,
                vertical = true,
                railSize = railSize,
                min = min,
                max = max,
                reverse = reverse,
            )
        }
        // The active handle's thumb gets a higher zIndex, so it is drawn on top when two thumbs
        // overlap.
        handleValues.indices.forEach { index ->
            val thumbOffsetY = nativeSliderThumbTranslation(displayFractions[index], railTravelPx, thumbPx, true)
            NativeSliderThumb(
                Modifier
                    .align(Alignment.TopCenter)
                    .zIndex(if (activeIndex == index) 1f else 0f)
                    .offset { IntOffset(0, thumbOffsetY.roundToInt()) }
                    .size(spec.thumbSize)
                    .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                    .focusRequester(focusRequesters[index])
                    .onFocusChanged {
                        // Gaining focus makes the thumb both focused and active. Losing focus
                        // clears focusIndex only if it still points at this thumb, so a newer
                        // focus on another thumb is not wiped.
                        if (it.isFocused) {
                            onFocusIndexChange(index)
                            onActiveIndexChange(index)
                        } else if (focusIndex == index) {
                            onFocusIndexChange(-1)
                        }
                    }
                    .onPointerEvent(PointerEventType.Enter) { onHoverIndexChange(index) }
                    .onPointerEvent(PointerEventType.Exit) {
                        // Exit clears the hover index only if it still belongs to this thumb, for
                        // the same reason as the focus check above.
                        if (hoverIndex == index) onHoverIndexChange(-1)
                    }
                    .onPointerEvent(PointerEventType.Press) {
                        // Pressing a thumb directly focuses and activates it, so arrow keys act on
                        // that thumb right after a click.
                        if (!disabled) {
                            onFocusIndexChange(index)
                            onActiveIndexChange(index)
                            runCatching { focusRequesters[index].requestFocus() }
                        }
                    }
                    .focusable(!disabled)
                    .onPreviewKeyEvent { event ->
                        if (disabled || !keyboard || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Up raises the value (direction 1) and Down lowers it; reverse swaps the
                        // two. Any other key returns false and is left for other handlers.
                        val direction = when (event.key) {
                            Key.DirectionUp -> if (reverse) -1 else 1
                            Key.DirectionDown -> if (reverse) 1 else -1
                            else -> return@onPreviewKeyEvent false
                        }
                        // Returning true consumes the arrow key, so it is not also used for focus
                        // movement or scrolling.
                        onUpdateByKeyboard(index, direction)
                        true
                    },
                activeIndex == index || (dragging && dragHandleIndex == index),
                focusIndex == index,
                hoverIndex == index,
                disabled,
                spec,
                thumb,
            )
        }

        // Tooltips are composed after all thumbs and at zIndex 4, so they draw above every thumb;
        // the helper decides per handle from hover, active, drag and showTooltip state.
        handleValues.indices.forEach { index ->
            if (tooltip && nativeSliderShouldShowTooltip(index, handleValues.size > 1, showTooltip, hoverIndex, activeIndex, dragging)) {
                val thumbOffsetY = nativeSliderThumbTranslation(displayFractions[index], railTravelPx, thumbPx, true)
                // Each tooltip's measured size is kept per index. Until the first measurement
                // reports, it is zero, and the offset is computed as if the tooltip had no size.
                var tooltipSize by remember(index) { mutableStateOf(IntSize.Zero) }
                // The label is formatTooltip applied to the handle value, or the value's plain
                // toString when no formatter is given.
                NativeSliderTooltip(
                    Modifier
                        .align(Alignment.TopCenter)
                        .zIndex(4f)
                        .wrapContentSize(unbounded = true)
                        .onSizeChanged { tooltipSize = it }
                        .offset {
                            val size = tooltipSize
                            // Horizontal centre distance for side placement. For example, a rail
                            // 20px wide, a 12px gap and a tooltip 40px wide give 10 + 12 + 20 =
                            // 42px.
                            val besideX = railSize.width / 2f + tooltipGapPx + size.width / 2f
                            // Centres the tooltip on the thumb vertically. For example, a thumb at
                            // 90px that is 20px tall, with a tooltip 30px tall, gives 90 + (20 -
                            // 30) / 2 = 85px.
                            val centeredY = thumbOffsetY + (thumbPx - size.height) / 2f
                            when (placement) {
                                NativeSliderTooltipPlacement.Left -> IntOffset(-besideX.roundToInt(), centeredY.roundToInt())
                                NativeSliderTooltipPlacement.Right -> IntOffset(besideX.roundToInt(), centeredY.roundToInt())
                                // Bottom places the tooltip's top one gap below the thumb's
                                // bottom. Every other placement puts it above the thumb, for
                                // example 90 - 30 - 12 = 48px.
                                NativeSliderTooltipPlacement.Bottom -> IntOffset(0, (thumbOffsetY + thumbPx + tooltipGapPx).roundToInt())
                                else -> IntOffset(0, (thumbOffsetY - size.height - tooltipGapPx).roundToInt())
                            }
                        },
                    (formatTooltip ?: { value: Float -> value.toString() })(handleValues[index]),
                )
            }
        }
        }
        }

        // Mark labels get the same rail size, range and reverse flag as the dots. They sit in the
        // Row, one markLabelGap from the rail column.
        if (marks.isNotEmpty()) {
            NativeSliderMarkLabels(
                marks = marks,
                markValues = markValues,
                disabled = disabled,
                activeRange = activeRange,
                spec = spec,
                vertical = true,
                railSize = railSize,
                min = min,
                max = max,
                reverse = reverse,
            )
        }
    }
}
