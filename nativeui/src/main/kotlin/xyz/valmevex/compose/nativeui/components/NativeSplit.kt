/*
 * Lays out two composable panes side by side or stacked, with a resize trigger between them that
 * sets the first pane's main-axis length, while the second pane takes the rest. Sizes are
 * NativeSplitValue ratios or dp values; they are turned into pixels of the usable length
 * (container minus trigger thickness) and clamped to the min/max range. A non-null size is used as
 * given; otherwise an internal state seeded from defaultSize holds the size. Dragging runs
 * beginDrag, then moveDrag for each delta, then finishDrag, sharing dragPanePx as the running
 * position and dragOverridePx as the live value shown while a drag lasts. Every change from
 * dragging, arrow keys or double-click reset is written through updatePane, which reports it in
 * the same kind as the current size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.awt.Cursor
import kotlin.math.abs
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Same control points as Compose's FastOutSlowInEasing; used only for the trigger color
 * transition.
 */
private val NativeSplitEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Records whether the current size is a ratio or a dp value, so values sent back to callers keep
 * the caller's unit.
 */
private fun NativeSplitValue.kind(): NativeSplitValueKind = when (this) {
    is NativeSplitValue.Ratio -> NativeSplitValueKind.Ratio
    is NativeSplitValue.Px -> NativeSplitValueKind.Px
}

/**
 * Ratio example: 0.5 of 597px gives 298.5px, and 1.5 is first clamped to 1, giving 597px; a Px
 * value is a dp length, so 100.dp at density 2 gives 200px and is not clamped here.
 */
private fun NativeSplitValue.toPanePx(usablePx: Float, density: Density): Float = when (this) {
    is NativeSplitValue.Ratio -> usablePx * value.coerceIn(0f, 1f)
    is NativeSplitValue.Px -> with(density) { value.toPx() }
}

/**
 * Inverse of toPanePx, producing a value of the requested kind rather than of the input's kind.
 */
private fun panePxToSplitValue(panePx: Float, usablePx: Float, valueKind: NativeSplitValueKind, density: Density): NativeSplitValue =
    when (valueKind) {
        // Guards against dividing by zero when the container is no wider than the trigger; 300px
        // of 600px usable gives Ratio(0.5).
        NativeSplitValueKind.Ratio -> NativeSplitValue.Ratio((if (usablePx <= 0f) 0f else panePx / usablePx).coerceIn(0f, 1f))
        NativeSplitValueKind.Px -> NativeSplitValue.Px(with(density) { panePx.toDp() })
    }

/**
 * 分隔面板。
 *
 * - 外层是唯一容器
 * - 内部按 pane1 / trigger / pane2 直接布局
 * - 不包 viewport、不补 clip 外壳、不做 resize 监听补偿
 *
 * 大小统一由 [NativeSplitValue] 表达。
 */
@Composable
fun NativeSplit(
    modifier: Modifier = Modifier,
    direction: NativeSplitDirection = NativeSplitDirection.Horizontal,
    size: NativeSplitValue? = null,
    defaultSize: NativeSplitValue = NativeSplitValue.Ratio(0.5f),
    min: NativeSplitValue = NativeSplitValue.Ratio(0f),
    max: NativeSplitValue = NativeSplitValue.Ratio(1f),
    disabled: Boolean = false,
    resizeTriggerSize: Dp = 3.dp,
    keyboardStep: Dp = 8.dp,
    watchProps: Set<NativeSplitWatchProp> = emptySet(),
    doubleClickToReset: Boolean = false,
    snapPoints: List<NativeSplitValue> = emptyList(),
    snapThreshold: Dp = 8.dp,
    pane1Modifier: Modifier = Modifier,
    pane2Modifier: Modifier = Modifier,
    resizeTrigger: (@Composable (hovered: Boolean, dragging: Boolean) -> Unit)? = null,
    onUpdateSize: ((NativeSplitValue) -> Unit)? = null,
    onResetByDoubleClick: ((NativeSplitValue) -> Unit)? = null,
    onDragStart: ((NativeSplitValue) -> Unit)? = null,
    onDragMove: ((NativeSplitValue) -> Unit)? = null,
    onDragEnd: ((NativeSplitValue) -> Unit)? = null,
    first: @Composable () -> Unit,
    second: @Composable () -> Unit,
) {
    // Used for every dp/px conversion below, including those inside the helper functions.
    val density = LocalDensity.current
    val splitTokens = NativeThemeDefaults.semantic.split
    // Shared by press, drag start and the key handler, so a pressed or dragged trigger then
    // receives arrow keys.
    val triggerFocusRequester = remember { FocusRequester() }
    // remember keeps the first defaultSize; later changes reach this state only through the effect
    // below.
    val uncontrolledSize = remember { mutableStateOf(defaultSize) }
    // Runs on first composition and whenever defaultSize or watchProps change, but resets the
    // internal size only when DefaultSize is watched.
    LaunchedEffect(defaultSize, watchProps) {
        if (watchProps.contains(NativeSplitWatchProp.DefaultSize)) {
            uncontrolledSize.value = defaultSize
        }
    }
    // A non-null size from the caller always wins over the internal state.
    val mergedSize = size ?: uncontrolledSize.value
    // Decides the kind of every value passed to the callbacks, so a Ratio size yields Ratio
    // updates.
    val mergedKind = mergedSize.kind()

    BoxWithConstraints(modifier = modifier) {
        val triggerPx = with(density) { resizeTriggerSize.toPx() }
        val containerMainPx = if (direction == NativeSplitDirection.Horizontal) {
            with(density) { maxWidth.toPx() }
        } else {
            with(density) { maxHeight.toPx() }
        }
        // Pane sizes are measured against the length left after the trigger; for a 600px container
        // with a 3px trigger, usablePx is 597, and it never goes below 0.
        val usablePx = (containerMainPx - triggerPx).coerceAtLeast(0f)
        // minPx is kept in [0, usablePx].
        val minPx = min.toPanePx(usablePx, density).coerceIn(0f, usablePx)
        // maxPx is clamped to start at minPx so that every later coerceIn(minPx, maxPx) has a
        // valid range, since coerceIn throws when the lower bound exceeds the upper; e.g. min 50px
        // and max Ratio(0.2) of 50px collapse to 50..50.
        val maxPx = max.toPanePx(usablePx, density).coerceIn(minPx, usablePx)
        val mergedPanePx = mergedSize.toPanePx(usablePx, density).coerceIn(minPx, maxPx)
        // A negative threshold becomes 0, which turns snapping off in snapPaneIfNeeded.
        val snapThresholdPx = with(density) { snapThreshold.toPx() }.coerceAtLeast(0f)
        // Initial value is taken only on first composition; beginDrag, moveDrag and the reset keep
        // it current afterwards.
        val dragPanePx = remember { mutableFloatStateOf(mergedPanePx) }
        // Non-null only between the first drag move and the end of the drag, so the pane follows
        // the pointer even if the caller does not feed size back.
        val dragOverridePx = remember { mutableStateOf<Float?>(null) }
        val dragging = remember { mutableStateOf(false) }
        // Clamped again because min, max or the container may have changed since the override was
        // stored.
        val currentPanePx = (dragOverridePx.value ?: mergedPanePx).coerceIn(minPx, maxPx)
        val pane1Main = with(density) { currentPanePx.toDp() }

        // Uses AWT cursors, east-west resize for side-by-side panes and north-south for stacked
        // panes.
        val triggerCursor = PointerIcon(
            if (direction == NativeSplitDirection.Horizontal) {
                Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)
            } else {
                Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)
            },
        )

        val triggerInteraction = remember { MutableInteractionSource() }
        val hovered = triggerInteraction.collectIsHoveredAsState()
        // Hover and drag share one color; the change is animated over 300ms with the easing above.
        val triggerColor by animateColorAsState(
            targetValue = when {
                dragging.value -> splitTokens.resizeTriggerColorHover
                hovered.value -> splitTokens.resizeTriggerColorHover
                else -> splitTokens.resizeTriggerColor
            },
            animationSpec = tween(durationMillis = 300, easing = NativeSplitEasing),
            label = "nativeSplitTriggerColor",
        )

        // Horizontal puts the panes side by side, so the first pane's width is the controlled
        // length.
        if (direction == NativeSplitDirection.Horizontal) {
            Row(modifier = Modifier.fillMaxSize()) {
                // Fixed width from currentPanePx; clipToBounds keeps content larger than the pane
                // from drawing over the trigger or the other pane.
                Box(
                    modifier = pane1Modifier
                        .width(pane1Main)
                        .fillMaxHeight()
                        .clipToBounds(),
                ) {
                    first()
                }

                // When disabled no trigger is composed, so the second pane also fills the
                // trigger's thickness, while usablePx still excludes it.
                if (!disabled) {
                    val triggerModifier = Modifier
                        .width(resizeTriggerSize)
                        .fillMaxHeight()
                        .pointerHoverIcon(triggerCursor)
                        .hoverable(triggerInteraction)
                        .focusRequester(triggerFocusRequester)
                        .focusable()
                    // rememberDraggableState keeps the latest lambda, so each delta sees the
                    // current bounds and callbacks.
                    val dragableState = rememberDraggableState { delta ->
                        moveDrag(disabled, minPx, maxPx, onDragMove, usablePx, mergedKind, density, dragPanePx, dragOverridePx, onUpdateSize, uncontrolledSize, delta)
                    }
                    // Keyboard changes go straight to updatePane: they neither snap nor set
                    // dragOverridePx, and they do not call the drag callbacks.
                    val dragModifier = triggerModifier
                        .onPreviewKeyEvent { event ->
                            // Arrow keys move the divider by one keyboard step
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // For example, 8.dp at density 1.5 is 12px, so Left from 300px asks
                            // for 288px before clamping.
                            val stepPx = with(density) { keyboardStep.toPx() }
                            val nextPanePx = when (event.key) {
                                Key.DirectionLeft -> currentPanePx - stepPx
                                Key.DirectionRight -> currentPanePx + stepPx
                                else -> return@onPreviewKeyEvent false
                            }
                            updatePane(minPx, maxPx, usablePx, mergedKind, density, onUpdateSize, uncontrolledSize, nextPanePx)
                            // Consuming the arrow key keeps it from also reaching other handlers;
                            // other keys and key-up events return false and pass on.
                            true
                        }
                        .pointerInput(
                            doubleClickToReset,
                            defaultSize,
                            snapPoints,
                            snapThresholdPx,
                            mergedKind,
                            minPx,
                            maxPx,
                            usablePx,
                            density,
                            onUpdateSize,
                            onResetByDoubleClick,
                        ) {
                            // Pressing focuses the trigger so the arrow keys work next; a double
                            // tap resets only when doubleClickToReset is on.
                            detectTapGestures(
                                onPress = { triggerFocusRequester.requestFocus() },
                                onDoubleTap = {
                                    if (doubleClickToReset && !disabled) {
                                        resetByDoubleClick(defaultSize, usablePx, density, minPx, maxPx, onResetByDoubleClick, mergedKind, snapPoints, snapThresholdPx, dragPanePx, dragOverridePx, onUpdateSize, uncontrolledSize)
                                    }
                                },
                            )
                        }
                        .draggable(
                            state = dragableState,
                            orientation = Orientation.Horizontal,
                            enabled = !disabled,
                            onDragStarted = {
                                beginDrag(triggerFocusRequester, currentPanePx, onDragStart, usablePx, mergedKind, density, dragging, dragPanePx)
                            },
                            onDragStopped = {
                                finishDrag(currentPanePx, minPx, maxPx, usablePx, mergedKind, density, onDragEnd, dragging, dragOverridePx, snapPoints, snapThresholdPx, onUpdateSize, uncontrolledSize)
                            },
                        )

                    Box(
                        modifier = dragModifier,
                        contentAlignment = Alignment.Center,
                    ) {
                        // Without a custom trigger, a plain bar fills the trigger area with the
                        // animated color; a custom trigger instead gets the hover and drag flags.
                        if (resizeTrigger == null) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(triggerColor),
                            )
                        } else {
                            resizeTrigger(hovered.value, dragging.value)
                        }
                    }
                }

                // weight(1f) gives the second pane all space left after the first pane and the
                // trigger.
                Box(
                    modifier = pane2Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .clipToBounds(),
                ) {
                    second()
                }
            }
        } else {
            // Stacked layout mirrors the horizontal one, with height as the controlled length and
            // width filled.
            Column(modifier = Modifier.fillMaxSize()) {
                Box(
                    modifier = pane1Modifier
                        .height(pane1Main)
                        .fillMaxWidth()
                        .clipToBounds(),
                ) {
                    first()
                }

                if (!disabled) {
                    // The trigger is a full-width strip of resizeTriggerSize height.
                    val triggerModifier = Modifier
                        .height(resizeTriggerSize)
                        .fillMaxWidth()
                        .pointerHoverIcon(triggerCursor)
                        .hoverable(triggerInteraction)
                        .focusRequester(triggerFocusRequester)
                        .focusable()
                    val dragableState = rememberDraggableState { delta ->
                        moveDrag(disabled, minPx, maxPx, onDragMove, usablePx, mergedKind, density, dragPanePx, dragOverridePx, onUpdateSize, uncontrolledSize, delta)
                    }
                    val dragModifier = triggerModifier
                        .onPreviewKeyEvent { event ->
                            // Arrow keys move the divider by one keyboard step
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Up shrinks and Down grows the first pane by one step, with the same
                            // clamping and reporting as the Left/Right keys.
                            val stepPx = with(density) { keyboardStep.toPx() }
                            val nextPanePx = when (event.key) {
                                Key.DirectionUp -> currentPanePx - stepPx
                                Key.DirectionDown -> currentPanePx + stepPx
                                else -> return@onPreviewKeyEvent false
                            }
                            updatePane(minPx, maxPx, usablePx, mergedKind, density, onUpdateSize, uncontrolledSize, nextPanePx)
                            true
                        }
                        .pointerInput(
                            doubleClickToReset,
                            defaultSize,
                            snapPoints,
                            snapThresholdPx,
                            mergedKind,
                            minPx,
                            maxPx,
                            usablePx,
                            density,
                            onUpdateSize,
                            onResetByDoubleClick,
                        ) {
                            detectTapGestures(
                                onPress = { triggerFocusRequester.requestFocus() },
                                onDoubleTap = {
                                    if (doubleClickToReset && !disabled) {
                                        resetByDoubleClick(defaultSize, usablePx, density, minPx, maxPx, onResetByDoubleClick, mergedKind, snapPoints, snapThresholdPx, dragPanePx, dragOverridePx, onUpdateSize, uncontrolledSize)
                                    }
                                },
                            )
                        }
                        .draggable(
                            state = dragableState,
                            orientation = Orientation.Vertical,
                            enabled = !disabled,
                            onDragStarted = {
                                beginDrag(triggerFocusRequester, currentPanePx, onDragStart, usablePx, mergedKind, density, dragging, dragPanePx)
                            },
                            onDragStopped = {
                                finishDrag(currentPanePx, minPx, maxPx, usablePx, mergedKind, density, onDragEnd, dragging, dragOverridePx, snapPoints, snapThresholdPx, onUpdateSize, uncontrolledSize)
                            },
                        )

                    Box(
                        modifier = dragModifier,
                        contentAlignment = Alignment.Center,
                    ) {
                        // Same default bar or custom slot as in the horizontal branch.
                        if (resizeTrigger == null) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(triggerColor),
                            )
                        } else {
                            resizeTrigger(hovered.value, dragging.value)
                        }
                    }
                }

                // Takes the remaining height below the trigger.
                Box(
                    modifier = pane2Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clipToBounds(),
                ) {
                    second()
                }
            }
        }
    }
}

/**
 * Common sink for every size change: clamps, converts to the current kind, stores it in the
 * internal state and then reports it through onUpdateSize. When the caller passes size, the stored
 * internal value is not shown, because mergedSize prefers size.
 */
private fun updatePane(
    minPx: Float,
    maxPx: Float,
    usablePx: Float,
    mergedKind: NativeSplitValueKind,
    density: Density,
    onUpdateSize: ((NativeSplitValue) -> Unit)?,
    uncontrolledSize: MutableState<NativeSplitValue>,
    nextPanePx: Float,
) {
    // Callers may pass unclamped values, as the key handler does.
    val clamped = nextPanePx.coerceIn(minPx, maxPx)
    val nextSize: NativeSplitValue = panePxToSplitValue(clamped, usablePx, mergedKind, density)
    uncontrolledSize.value = nextSize
    onUpdateSize?.invoke(nextSize)
}

// Snaps to the nearest snap point when it lies within the threshold
private fun snapPaneIfNeeded(
    snapPoints: List<NativeSplitValue>,
    snapThresholdPx: Float,
    usablePx: Float,
    density: Density,
    minPx: Float,
    maxPx: Float,
    rawPanePx: Float,
): Float {
    // An empty list or a zero threshold leaves the position unchanged.
    if (snapPoints.isEmpty() || snapThresholdPx <= 0f) return rawPanePx
    var nearest: Float? = null
    var nearestDistance = Float.MAX_VALUE
    for (point in snapPoints) {
        val pointPx = point.toPanePx(usablePx, density).coerceIn(minPx, maxPx)
        val distance = abs(pointPx - rawPanePx)
        // Strict less-than keeps the earlier of two equally distant points.
        if (distance < nearestDistance) {
            nearest = pointPx
            nearestDistance = distance
        }
    }
    return if (nearest != null && nearestDistance <= snapThresholdPx) nearest else rawPanePx
}

/**
 * Moves to defaultSize, clamped to range and snapped if close to a snap point, then reports it
 * through onUpdateSize and afterwards through onResetByDoubleClick with the same value.
 */
private fun resetByDoubleClick(
    defaultSize: NativeSplitValue,
    usablePx: Float,
    density: Density,
    minPx: Float,
    maxPx: Float,
    onResetByDoubleClick: ((NativeSplitValue) -> Unit)?,
    mergedKind: NativeSplitValueKind,
    snapPoints: List<NativeSplitValue>,
    snapThresholdPx: Float,
    dragPanePx: MutableFloatState,
    dragOverridePx: MutableState<Float?>,
    onUpdateSize: ((NativeSplitValue) -> Unit)?,
    uncontrolledSize: MutableState<NativeSplitValue>,
) {
    val defaultPanePx = defaultSize.toPanePx(usablePx, density).coerceIn(minPx, maxPx)
    val nextPanePx = snapPaneIfNeeded(snapPoints, snapThresholdPx, usablePx, density, minPx, maxPx, defaultPanePx)
    // Syncs the drag accumulator and drops any live override, so the pane shows the stored size
    // and a later drag starts from it.
    dragPanePx.floatValue = nextPanePx
    dragOverridePx.value = null
    updatePane(minPx, maxPx, usablePx, mergedKind, density, onUpdateSize, uncontrolledSize, nextPanePx)
    onResetByDoubleClick?.invoke(panePxToSplitValue(nextPanePx, usablePx, mergedKind, density))
}

/**
 * Must run before moveDrag: it seeds dragPanePx with the position currently shown, so deltas add
 * up from where the divider is, not from a stale value.
 */
internal fun beginDrag(
    triggerFocusRequester: FocusRequester,
    currentPanePx: Float,
    onDragStart: ((NativeSplitValue) -> Unit)?,
    usablePx: Float,
    mergedKind: NativeSplitValueKind,
    density: Density,
    dragging: MutableState<Boolean>,
    dragPanePx: MutableFloatState,
) {
    triggerFocusRequester.requestFocus()
    // Drives the hover color and the dragging flag passed to a custom trigger.
    dragging.value = true
    dragPanePx.floatValue = currentPanePx
    // Reports the starting position without changing it.
    onDragStart?.invoke(panePxToSplitValue(currentPanePx, usablePx, mergedKind, density))
}

/**
 * Adds one pointer delta to the running position and shows and reports the result.
 */
private fun moveDrag(
    disabled: Boolean,
    minPx: Float,
    maxPx: Float,
    onDragMove: ((NativeSplitValue) -> Unit)?,
    usablePx: Float,
    mergedKind: NativeSplitValueKind,
    density: Density,
    dragPanePx: MutableFloatState,
    dragOverridePx: MutableState<Float?>,
    onUpdateSize: ((NativeSplitValue) -> Unit)?,
    uncontrolledSize: MutableState<NativeSplitValue>,
    delta: Float,
) {
    if (disabled) return
    // Deltas of 0.01px or less are dropped, so near-zero movement triggers no updates or
    // callbacks.
    if (abs(delta) <= 0.01f) return
    // The running value is clamped each step; e.g. 300 + 4.5 with maxPx 302 gives 302, so dragging
    // past a limit and back moves at once from the limit.
    val nextPanePx = (dragPanePx.floatValue + delta).coerceIn(minPx, maxPx)
    dragPanePx.floatValue = nextPanePx
    dragOverridePx.value = nextPanePx
    updatePane(minPx, maxPx, usablePx, mergedKind, density, onUpdateSize, uncontrolledSize, nextPanePx)
    // Called after onUpdateSize, with the same value.
    onDragMove?.invoke(panePxToSplitValue(nextPanePx, usablePx, mergedKind, density))
}

/**
 * Ends a drag: snaps the last shown position, writes and reports it, then clears the override.
 */
internal fun finishDrag(
    currentPanePx: Float,
    minPx: Float,
    maxPx: Float,
    usablePx: Float,
    mergedKind: NativeSplitValueKind,
    density: Density,
    onDragEnd: ((NativeSplitValue) -> Unit)?,
    dragging: MutableState<Boolean>,
    dragOverridePx: MutableState<Float?>,
    snapPoints: List<NativeSplitValue>,
    snapThresholdPx: Float,
    onUpdateSize: ((NativeSplitValue) -> Unit)?,
    uncontrolledSize: MutableState<NativeSplitValue>,
) {
    dragging.value = false
    val finalPanePx = snapPaneIfNeeded(
        snapPoints,
        snapThresholdPx,
        usablePx,
        density,
        minPx,
        maxPx,
        ((dragOverridePx.value ?: currentPanePx).coerceIn(minPx, maxPx)),
    )
    updatePane(minPx, maxPx, usablePx, mergedKind, density, onUpdateSize, uncontrolledSize, finalPanePx)
    val finalSize = panePxToSplitValue(finalPanePx, usablePx, mergedKind, density)
    // onDragEnd gets the same snapped value that onUpdateSize received just before.
    onDragEnd?.invoke(finalSize)
    // Cleared only after the update is written, so the pane then shows mergedSize: the stored
    // internal value, or the caller's size when one is given.
    dragOverridePx.value = null
}
