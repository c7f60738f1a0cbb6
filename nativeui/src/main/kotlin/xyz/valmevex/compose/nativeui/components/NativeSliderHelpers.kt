/*
 * Helpers for a slider component that place its tooltip, work out the filled track range, round
 * values to the step's precision, format labels, and turn pointer or keyboard input into new
 * handle values. All mutable state lives in Compose state objects that the caller owns and passes
 * in, and it is read and written through small private wrappers. On pointer input, a position
 * becomes a value through nativeSliderPositionToValue. That value is checked by
 * nativeSliderSanitizeValue against the previous value, the step and the marks, and put into a
 * copy of the handle list. nativeSliderEmitValue then stores it and notifies listeners. Drags must
 * be bracketed by nativeSliderBeginDrag and nativeSliderFinishDrag so that the dragging flag and
 * the start and end callbacks stay paired.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

// Places the tooltip next to the thumb, keeping it inside the container along the cross axis.
internal fun nativeSliderTooltipOffset(
	placement: NativeSliderTooltipPlacement,
	thumbX: Float,
	thumbY: Float,
	thumbSizePx: Float,
	tooltipSize: IntSize,
	containerSize: IntSize,
	gapPx: Float,
): IntOffset {
	// Centres the tooltip on the thumb along both axes; for example, thumbX 100, thumb 20 and
	// tooltip width 60 give 100 + 10 - 30 = 80.
	val centerX = thumbX + thumbSizePx / 2f - tooltipSize.width / 2f
	val centerY = thumbY + thumbSizePx / 2f - tooltipSize.height / 2f
	return when (placement) {
		// For Top and Bottom, x is clamped to [0, container width - tooltip width], while y is not
		// clamped. The max with 0 keeps the upper bound at or above the lower one when the tooltip
		// is wider than the container, because coerceIn throws if the maximum is below the
		// minimum.
		NativeSliderTooltipPlacement.Top -> IntOffset(
			x = centerX.coerceIn(0f, max(containerSize.width - tooltipSize.width, 0).toFloat()).roundToInt(),
			y = (thumbY - tooltipSize.height - gapPx).roundToInt(),
		)
		NativeSliderTooltipPlacement.Bottom -> IntOffset(
			x = centerX.coerceIn(0f, max(containerSize.width - tooltipSize.width, 0).toFloat()).roundToInt(),
			y = (thumbY + thumbSizePx + gapPx).roundToInt(),
		)
		// Left and Right mirror the vertical cases: y is clamped inside the container height, and
		// x sits beside the thumb, a gap away.
		NativeSliderTooltipPlacement.Left -> IntOffset(
			x = (thumbX - tooltipSize.width - gapPx).roundToInt(),
			y = centerY.coerceIn(0f, max(containerSize.height - tooltipSize.height, 0).toFloat()).roundToInt(),
		)
		NativeSliderTooltipPlacement.Right -> IntOffset(
			x = (thumbX + thumbSizePx + gapPx).roundToInt(),
			y = centerY.coerceIn(0f, max(containerSize.height - tooltipSize.height, 0).toFloat()).roundToInt(),
		)
	}
}

/**
 * Gives null for more than two handles. In range mode it spans from the smallest to the largest
 * value, and an empty list gives min..min. A single handle fills from min up to its first value.
 */
internal fun nativeSliderActiveRange(values: List<Float>, range: Boolean, min: Float): ClosedFloatingPointRange<Float>? {
	return when {
		values.size > 2 -> null
		range -> {
			val start = values.minOrNull() ?: min
			val end = values.maxOrNull() ?: min
			start..end
		}
		else -> min..values.first()
	}
}

/**
 * Counts the characters after the dot in Float.toString, so 0.25f gives 2 and 1f, printed as
 * "1.0", gives 1.
 */
internal fun nativeSliderPrecision(step: Float): Int {
	val text = step.toString()
	val dotIndex = text.indexOf('.')
	return if (dotIndex < 0) 0 else text.length - dotIndex - 1
}

/**
 * A precision of zero or below rounds to a whole number. Otherwise it scales, rounds and scales
 * back: 1.236 with precision 2 becomes 123.6, then 124, then 1.24. The result is a Float, so it
 * may not be exact.
 */
internal fun nativeSliderRound(value: Float, precision: Int): Float {
	if (precision <= 0) return value.roundToInt().toFloat()
	val factor = 10f.pow(precision)
	return (value * factor).roundToInt() / factor
}

/**
 * Values within 1e-4 of a whole number print without a fraction, so 3.00005 shows "3" and 2.5
 * shows "2.5".
 */
internal fun nativeSliderDefaultLabel(value: Float): String {
	return if (abs(value - value.roundToInt()) < 1e-4f) {
		value.roundToInt().toString()
	} else {
		value.toString()
	}
}

/**
 * The read and write wrappers below are the only paths this file uses to touch the caller's state
 * objects.
 */
private fun readUncontrolledValueInternal(uncontrolledValueState: MutableState<NativeSliderValue>): NativeSliderValue = uncontrolledValueState.value

private fun writeUncontrolledValueInternal(
	uncontrolledValueState: MutableState<NativeSliderValue>,
	value: NativeSliderValue,
) { uncontrolledValueState.value = value }

private fun readRailSizeInternal(railSizeState: MutableState<IntSize>): IntSize = railSizeState.value

private fun writeRailSizeInternal(railSizeState: MutableState<IntSize>, size: IntSize) { railSizeState.value = size }

private fun readHoverIndexInternal(hoverIndexState: MutableIntState): Int = hoverIndexState.intValue

private fun writeHoverIndexInternal(hoverIndexState: MutableIntState, index: Int) { hoverIndexState.intValue = index }

private fun readFocusIndexInternal(focusIndexState: MutableIntState): Int = focusIndexState.intValue

private fun writeFocusIndexInternal(focusIndexState: MutableIntState, index: Int) { focusIndexState.intValue = index }

private fun readActiveIndexInternal(activeIndexState: MutableIntState): Int = activeIndexState.intValue

private fun writeActiveIndexInternal(activeIndexState: MutableIntState, index: Int) { activeIndexState.intValue = index }

private fun readDraggingInternal(draggingState: MutableState<Boolean>): Boolean = draggingState.value

private fun writeDraggingInternal(draggingState: MutableState<Boolean>, value: Boolean) { draggingState.value = value }

/**
 * Replaces one handle's value in a copy of the current list, so the State's own list is not
 * changed here; the new value reaches state only through nativeSliderEmitValue.
 */
private fun nativeSliderUpdateHandle(
	latestHandleValues: androidx.compose.runtime.State<List<Float>>,
	min: Float,
	max: Float,
	step: NativeSliderStep,
	markValues: List<Float>,
	effectiveRange: Boolean,
	value: NativeSliderValue?,
	onValueChange: ((NativeSliderValue) -> Unit)?,
	onUpdateValue: ((NativeSliderValue) -> Unit)?,
	formFieldState: NativeFormFieldState,
	uncontrolledValueState: MutableState<NativeSliderValue>,
	index: Int,
	rawValue: Float,
	direction: Int? = null,
) {
	// Reads through the State at call time, so each event builds on the newest values and not on a
	// list captured earlier.
	val currentValues = latestHandleValues.value
	// An index past the end of the list treats the previous value as min.
	val previous = currentValues.getOrElse(index) { min }
	val next = nativeSliderSanitizeValue(rawValue, previous, direction, min, max, step, markValues)
	val updated = currentValues.toMutableList().also { it[index] = next }
	nativeSliderEmitValue(
		value = value,
		onValueChange = onValueChange,
		onUpdateValue = onUpdateValue,
		formFieldState = formFieldState,
		uncontrolledValueState = uncontrolledValueState,
		next = nativeSliderListToValue(updated, effectiveRange),
	)
}

/**
 * Marks the handle active before asking for focus. runCatching swallows any exception from
 * requestFocus, so a failed focus request does not stop the value update that follows.
 */
private fun nativeSliderFocusHandle(
	activeIndexState: MutableIntState,
	focusRequesters: List<FocusRequester>,
	index: Int,
) {
	writeActiveIndexInternal(activeIndexState, index)
	runCatching { focusRequesters[index].requestFocus() }
}

// Picks the handle whose value lies closest to the pointer position.
internal fun nativeSliderNearestHandleIndex(
	effectiveRange: Boolean,
	vertical: Boolean,
	reverse: Boolean,
	min: Float,
	max: Float,
	thumbPx: Float,
	latestHandleValues: androidx.compose.runtime.State<List<Float>>,
	railSizeState: MutableState<IntSize>,
	primary: Float,
): Int {
	// With a single handle the answer is always 0.
	if (!effectiveRange) return 0
	// A rail whose length is still zero, for example before it is measured, returns 0 at once
	// through the elvis return.
	val pointValue = nativeSliderPositionToValue(
		primary = primary,
		railLength = readRailSizeInternal(railSizeState).let { if (vertical) it.height.toFloat() else it.width.toFloat() }.takeIf { it > 0f } ?: return 0,
		vertical = vertical,
		reverse = reverse,
		min = min,
		max = max,
		thumbSizePx = thumbPx,
	)
	// minByOrNull keeps the first of equally close handles: handles at 20 and 40 with the pointer
	// at 30 give index 0. An empty list also gives 0.
	return latestHandleValues.value.withIndex().minByOrNull { kotlin.math.abs(it.value - pointValue) }?.index ?: 0
}

internal fun nativeSliderUpdateFromPosition(
	resolvedDisabled: Boolean,
	vertical: Boolean,
	reverse: Boolean,
	min: Float,
	max: Float,
	thumbPx: Float,
	railSizeState: MutableState<IntSize>,
	latestHandleValues: androidx.compose.runtime.State<List<Float>>,
	step: NativeSliderStep,
	markValues: List<Float>,
	effectiveRange: Boolean,
	value: NativeSliderValue?,
	onValueChange: ((NativeSliderValue) -> Unit)?,
	onUpdateValue: ((NativeSliderValue) -> Unit)?,
	formFieldState: NativeFormFieldState,
	uncontrolledValueState: MutableState<NativeSliderValue>,
	index: Int,
	primary: Float,
) {
	// A disabled slider ignores pointer input entirely.
	if (resolvedDisabled) return
	val size = readRailSizeInternal(railSizeState)
	// Vertical sliders measure along the rail height, horizontal ones along its width. No
	// direction is passed on, so the sanitizer gets null for pointer moves.
	val railLength = if (vertical) size.height.toFloat() else size.width.toFloat()
	val next = nativeSliderPositionToValue(
		primary = primary,
		railLength = railLength,
		vertical = vertical,
		reverse = reverse,
		min = min,
		max = max,
		thumbSizePx = thumbPx,
	)
	nativeSliderUpdateHandle(
		latestHandleValues = latestHandleValues,
		min = min,
		max = max,
		step = step,
		markValues = markValues,
		effectiveRange = effectiveRange,
		value = value,
		onValueChange = onValueChange,
		onUpdateValue = onUpdateValue,
		formFieldState = formFieldState,
		uncontrolledValueState = uncontrolledValueState,
		index = index,
		rawValue = next,
	)
}

internal fun nativeSliderBeginDrag(
	resolvedDisabled: Boolean,
	onDragStart: (() -> Unit)?,
	activeIndexState: MutableIntState,
	focusRequesters: List<FocusRequester>,
	draggingState: MutableState<Boolean>,
	vertical: Boolean,
	reverse: Boolean,
	min: Float,
	max: Float,
	thumbPx: Float,
	railSizeState: MutableState<IntSize>,
	latestHandleValues: androidx.compose.runtime.State<List<Float>>,
	step: NativeSliderStep,
	markValues: List<Float>,
	effectiveRange: Boolean,
	value: NativeSliderValue?,
	onValueChange: ((NativeSliderValue) -> Unit)?,
	onUpdateValue: ((NativeSliderValue) -> Unit)?,
	formFieldState: NativeFormFieldState,
	uncontrolledValueState: MutableState<NativeSliderValue>,
	index: Int,
	primary: Float,
) {
	if (resolvedDisabled) return
	nativeSliderFocusHandle(activeIndexState, focusRequesters, index)
	// The flag makes onDragStart fire once per drag, even if this is called again before
	// nativeSliderFinishDrag clears it.
	if (!readDraggingInternal(draggingState)) {
		writeDraggingInternal(draggingState, true)
		onDragStart?.invoke()
	}
	// The value is updated on every call, whether or not a drag was already running.
	nativeSliderUpdateFromPosition(
		resolvedDisabled = resolvedDisabled,
		vertical = vertical,
		reverse = reverse,
		min = min,
		max = max,
		thumbPx = thumbPx,
		railSizeState = railSizeState,
		latestHandleValues = latestHandleValues,
		step = step,
		markValues = markValues,
		effectiveRange = effectiveRange,
		value = value,
		onValueChange = onValueChange,
		onUpdateValue = onUpdateValue,
		formFieldState = formFieldState,
		uncontrolledValueState = uncontrolledValueState,
		index = index,
		primary = primary,
	)
}

internal fun nativeSliderFinishDrag(
	onDragEnd: (() -> Unit)?,
	draggingState: MutableState<Boolean>,
	hoverIndexState: MutableIntState,
) {
	// Acts only while dragging, so a second call does nothing and onDragEnd is never fired without
	// a matching start. The hover index is reset to -1.
	if (readDraggingInternal(draggingState)) {
		writeDraggingInternal(draggingState, false)
		writeHoverIndexInternal(hoverIndexState, -1)
		onDragEnd?.invoke()
	}
}

private fun nativeSliderEmitValue(
	value: NativeSliderValue?,
	onValueChange: ((NativeSliderValue) -> Unit)?,
	onUpdateValue: ((NativeSliderValue) -> Unit)?,
	formFieldState: NativeFormFieldState,
	uncontrolledValueState: MutableState<NativeSliderValue>,
	next: NativeSliderValue,
) {
	// Internal state is written only when no value is passed in. When a value is passed in, the
	// slider's displayed value comes from that value, not from the uncontrolled state.
	if (value == null) writeUncontrolledValueInternal(uncontrolledValueState, next)
	// Both callbacks receive the same value, then the form field's input and change triggers fire
	// in that order.
	onValueChange?.invoke(next)
	onUpdateValue?.invoke(next)
	formFieldState.triggerInput()
	formFieldState.triggerChange()
}

private fun readRailColorInternal(railColor: androidx.compose.runtime.State<Color>): Color = railColor.value

private fun readFillColorInternal(fillColor: androidx.compose.runtime.State<Color>): Color = fillColor.value

/**
 * These change handlers are plain setters over the same wrappers; they do no checks and fire no
 * callbacks.
 */
private fun nativeSliderOnRailSizeChanged(
	railSizeState: MutableState<IntSize>,
	size: IntSize,
) {
	writeRailSizeInternal(railSizeState, size)
}

private fun nativeSliderOnHoverIndexChanged(
	hoverIndexState: MutableIntState,
	index: Int,
) {
	writeHoverIndexInternal(hoverIndexState, index)
}

private fun nativeSliderOnFocusIndexChanged(
	focusIndexState: MutableIntState,
	index: Int,
) {
	writeFocusIndexInternal(focusIndexState, index)
}

private fun nativeSliderOnActiveIndexChanged(
	activeIndexState: MutableIntState,
	index: Int,
) {
	writeActiveIndexInternal(activeIndexState, index)
}

// A keyboard step: moves the handle at index to the neighbouring step or mark in the direction of
// delta and makes it the active handle.
internal fun stepHandle(
	latestHandleValues: androidx.compose.runtime.State<List<Float>>,
	step: NativeSliderStep,
	activeIndexState: MutableIntState,
	min: Float,
	max: Float,
	markValues: List<Float>,
	effectiveRange: Boolean,
	value: NativeSliderValue?,
	onValueChange: ((NativeSliderValue) -> Unit)?,
	onUpdateValue: ((NativeSliderValue) -> Unit)?,
	formFieldState: NativeFormFieldState,
	uncontrolledValueState: MutableState<NativeSliderValue>,
	index: Int,
	delta: Int,
) {
	// A zero delta changes nothing, not even the active handle.
	if (delta == 0) return
	writeActiveIndexInternal(activeIndexState, index)
	// The raw value is the handle's current value, and only the sign of delta reaches the
	// sanitizer, so delta 3 and delta 1 produce the same call.
	nativeSliderUpdateHandle(
		latestHandleValues = latestHandleValues,
		min = min,
		max = max,
		step = step,
		markValues = markValues,
		effectiveRange = effectiveRange,
		value = value,
		onValueChange = onValueChange,
		onUpdateValue = onUpdateValue,
		formFieldState = formFieldState,
		uncontrolledValueState = uncontrolledValueState,
		index = index,
		rawValue = latestHandleValues.value.getOrElse(index) { min },
		direction = if (delta > 0) 1 else -1,
	)
}
