/*
 * Lays out a horizontal slider with one or more handles as a column: a box as tall as the thumb
 * holds the rail, mark dots, thumbs and tooltips, and mark labels follow below when marks exist.
 * Apart from a drag's locked handle and pointer position, it keeps no value state of its own. It
 * turns taps, drags, key presses, focus and hover into calls on the caller's callbacks, and draws
 * from the fractions, indices and rail size the caller passes back. The rail reports its measured
 * size through onRailSizeChange, and that size drives both thumb translation and tooltip
 * placement.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.max
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * The opt-in is needed because onPointerEvent, used for thumb enter, exit and press, is an
 * experimental Compose UI API.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeHorizontalSliderLayout(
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
    val density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.slider
    // The thumb diameter in pixels is used for both the rail travel and centring tooltips over the
    // thumb.
    val thumbPx = with(density) { spec.thumbSize.toPx() }
    val tooltipGapPx = with(density) { 12.dp.toPx() }
    val labelGap = 5.dp
    // 滑块的实际活动范围，而不是整个轨道宽度：可用宽度先扣除滑块直径。
    val railTravelPx = max(railSize.width - thumbPx, 0f)
    // 拖动时用这两个轻量状态记录指针位置和当前滑块。
    var dragPrimary by remember { mutableStateOf(0f) }
    // A value of -1 means no drag is in progress, and onDrag then falls back to the handle nearest
    // the pointer.
    var dragHandleIndex by remember { mutableIntStateOf(-1) }
    // Both pointerInput blocks are keyed only on disabled, so they keep running across
    // recompositions. Reading these holders' value gives the latest callbacks rather than the ones
    // captured when the block first started.
    val currentOnNearestHandleIndex = rememberUpdatedState(onNearestHandleIndex)
    val currentOnActiveIndexChange = rememberUpdatedState(onActiveIndexChange)
    val currentOnFocusIndexChange = rememberUpdatedState(onFocusIndexChange)
    val currentOnUpdateFromPosition = rememberUpdatedState(onUpdateFromPosition)
    val currentOnBeginDrag = rememberUpdatedState(onBeginDrag)
    val currentOnFinishDrag = rememberUpdatedState(onFinishDrag)

    // 标签和轨道同处一列，标签只占用标签自身高度；不给滑动区域预留额外的空标签高度。
    Column(
        modifier = Modifier.fillMaxWidth().then(modifier).alpha(if (disabled) tokens.disabledOpacity else 1f).padding(horizontal = spec.thumbSize / 2),
        verticalArrangement = Arrangement.spacedBy(labelGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // The box is exactly one thumb tall, so the rail and thumbs centre vertically in it.
        // Tooltips escape this height through wrapContentSize(unbounded = true).
        Box(modifier = Modifier.fillMaxWidth().height(spec.thumbSize)) {
            // 轨道层接收整条轨道的按压 / 拖动；滑块作为轨道的同层兄弟节点绘制。
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth()
                    .height(spec.thumbSize)
                    .pointerHoverIcon(nativeClickablePointerIcon(interactive = !disabled))
                    .onSizeChanged(onRailSizeChange)
                    // 点击轨道要先按坐标判断最近滑块，再建立它的 active / focus 状态。
                    .pointerInput(disabled) {
                        // When disabled, the block returns without installing a detector. Because
                        // disabled is the key, toggling it restarts the block.
                        if (disabled) return@pointerInput
                        detectTapGestures { point ->
                            val targetIndex = currentOnNearestHandleIndex.value(point.x)
                            currentOnFocusIndexChange.value(targetIndex)
                            currentOnActiveIndexChange.value(targetIndex)
                            // runCatching swallows any exception from requesting focus, including
                            // an index outside focusRequesters, so the tap still updates the
                            // value.
                            runCatching { focusRequesters[targetIndex].requestFocus() }
                            currentOnUpdateFromPosition.value(targetIndex, point.x)
                        }
                    }
                    .pointerInput(disabled) {
                        if (disabled) return@pointerInput
                        // The drag position starts at the press x and accumulates each horizontal
                        // delta. For example, a start at 100 followed by moves of +15 and -5
                        // passes 110 to onUpdateFromPosition. Ending or cancelling unlocks the
                        // handle and calls onFinishDrag.
                        detectDragGestures(
                            onDragStart = { point ->
                                // 一旦开始拖动，就把活动滑块锁定为手指最初命中的滑块。
                                dragHandleIndex = currentOnNearestHandleIndex.value(point.x)
                                currentOnActiveIndexChange.value(dragHandleIndex)
                                val targetIndex = dragHandleIndex
                                runCatching { focusRequesters[targetIndex].requestFocus() }
                                dragPrimary = point.x
                                currentOnBeginDrag.value(targetIndex, dragPrimary)
                            },
                            onDragEnd = {
                                dragHandleIndex = -1
                                currentOnFinishDrag.value()
                            },
                            onDragCancel = {
                                dragHandleIndex = -1
                                currentOnFinishDrag.value()
                            },
                            onDrag = { change, amount ->
                                dragPrimary += amount.x
                                val targetIndex = if (dragHandleIndex >= 0) dragHandleIndex else currentOnNearestHandleIndex.value(change.position.x)
                                currentOnUpdateFromPosition.value(targetIndex, dragPrimary)
                                change.consume()
                            },
                        )
                    },
            ) {
                // The rail fills from the same display fractions the thumbs use, and reverse
                // mirrors its fill.
                NativeSliderRail(
                    modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth().height(spec.trackThickness),
                    backgroundColor = railColor,
                    fillColor = fillColor,
                    valueFractions = displayFractions,
                    size = railSize,
                    isVertical = false,
                    inverted = reverse,
                )
                // The marks map only decides whether dots are drawn; their positions come from
                // markValues and the min to max range.
                if (marks.isNotEmpty()) {
                    NativeSliderMarkDots(markValues = markValues, disabled = disabled, activeRange = activeRange, spec = spec, vertical = false, railSize = railSize, min = min, max = max, reverse = reverse)
                }
                // One thumb is drawn per handle value, so displayFractions and focusRequesters
                // must have at least as many entries, or indexing throws.
                handleValues.indices.forEach { index ->
                    // 统一把归一化位置换成滑块在轨道上的平移量。
                    val translation = nativeSliderThumbTranslation(displayFractions[index], railTravelPx, thumbPx, false)
                    // The active thumb gets zIndex 1 so it draws above an overlapping neighbour.
                    // The offset lambda applies the translation computed in this composition.
                    val thumbModifier = Modifier
                        .align(Alignment.CenterStart)
                        .zIndex(if (activeIndex == index) 1f else 0f)
                        .offset { IntOffset(translation.roundToInt(), 0) }
                        .size(spec.thumbSize)
                        .pointerHoverIcon(nativeClickablePointerIcon(interactive = !disabled))
                        .focusRequester(focusRequesters[index])
                        .onFocusChanged {
                            // Gaining focus marks this thumb as both focused and active. Losing
                            // focus clears the focus index only if it still points at this thumb,
                            // so a focus index already moved to another thumb is not reset to -1.
                            if (it.isFocused) {
                                onFocusIndexChange(index)
                                onActiveIndexChange(index)
                            } else if (focusIndex == index) {
                                onFocusIndexChange(-1)
                            }
                        }
                        .onPointerEvent(PointerEventType.Enter) { onHoverIndexChange(index) }
                        .onPointerEvent(PointerEventType.Exit) {
                            // Exit clears hover only if it still names this thumb, mirroring the
                            // focus rule above.
                            if (hoverIndex == index) onHoverIndexChange(-1)
                        }
                        .onPointerEvent(PointerEventType.Press) {
                            // Pressing a thumb directly selects and focuses it. Focus failure is
                            // ignored, as on the rail.
                            if (!disabled) {
                                onFocusIndexChange(index)
                                onActiveIndexChange(index)
                                runCatching { focusRequesters[index].requestFocus() }
                            }
                        }
                        .focusable(enabled = !disabled)
                        .onPreviewKeyEvent { event ->
                            if (disabled || !keyboard || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Keys move the value in the visual direction. Right gives +1 and Left
                            // gives -1, and both flip when reverse is set, so with reverse Right
                            // yields -1. Any other key returns false and the event passes on,
                            // while a handled key returns true and is consumed.
                            val delta = when (event.key) {
                                Key.DirectionLeft -> if (reverse) 1 else -1
                                Key.DirectionRight -> if (reverse) -1 else 1
                                else -> 0
                            }
                            if (delta == 0) return@onPreviewKeyEvent false
                            onUpdateByKeyboard(index, delta)
                            true
                        }
                    // A thumb shows as active when it is the active index, or while a drag has
                    // locked onto it.
                    NativeSliderThumb(
                        modifier = thumbModifier,
                        active = activeIndex == index || (dragging && dragHandleIndex == index),
                        focused = focusIndex == index,
                        hovered = hoverIndex == index,
                        disabled = disabled,
                        spec = spec,
                        content = thumb,
                    )
                }
                // Tooltips are placed after all thumbs with zIndex 4, so they draw above every
                // thumb.
                handleValues.indices.forEach { index ->
                    // tooltip 是同层的 overlay 兄弟节点，不是滑块子节点。
                    if (tooltip && nativeSliderShouldShowTooltip(index, handleValues.size > 1, showTooltip, hoverIndex, activeIndex, dragging)) {
                        val translation = nativeSliderThumbTranslation(displayFractions[index], railTravelPx, thumbPx, false)
                        // The measured size starts at zero, so until onSizeChanged reports a size
                        // the tooltip is placed as if it had no width or height.
                        val tooltipSize = remember(index) { mutableStateOf(IntSize.Zero) }
                        val tooltipModifier = Modifier
                            .align(Alignment.CenterStart)
                            .zIndex(4f)
                            .wrapContentSize(unbounded = true)
                            .onSizeChanged { tooltipSize.value = it }
                            .offset {
                                val size = tooltipSize.value
                                // The tooltip is centred over the thumb centre: translation 140,
                                // thumb 20 and tooltip width 60 give 140 + 10 - 30 = 120. Because
                                // it is aligned CenterStart, y is measured from the vertical
                                // centre. Rail height 20, gap 12 and tooltip height 24 give 10 +
                                // 12 + 12 = 34, which is +34 for Bottom and -34 otherwise.
                                val x = translation + thumbPx / 2f - size.width / 2f
                                val distance = railSize.height / 2f + tooltipGapPx + size.height / 2f
                                val y = if (placement == NativeSliderTooltipPlacement.Bottom) distance else -distance
                                IntOffset(x.roundToInt(), y.roundToInt())
                            }
                        // Without a formatter, the raw Float text is shown, so 25f displays as
                        // "25.0".
                        val format = formatTooltip ?: { it.toString() }
                        NativeSliderTooltip(modifier = tooltipModifier, text = format(handleValues[index]))
                    }
                }
            }
        }
        // Labels sit below the thumb-height box, separated by the column's labelGap. They receive
        // the same range, reverse flag and rail size as the dots so they line up with them.
        if (marks.isNotEmpty()) {
            NativeSliderMarkLabels(marks = marks, markValues = markValues, disabled = disabled, activeRange = activeRange, spec = spec, vertical = false, railSize = railSize, min = min, max = max, reverse = reverse)
        }
    }
}
