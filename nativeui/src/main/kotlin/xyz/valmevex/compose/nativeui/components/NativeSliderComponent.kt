/*
 * NativeSlider turns its inputs into a list of handle positions and passes that list, with the
 * callbacks that change it, to a vertical or horizontal layout. Theme and form-field state decide
 * the size, the disabled flag and the sizing spec. A non-null value is used as the controlled
 * value; otherwise a remembered uncontrolled state holds it. Both are normalized against min, max,
 * step and the in-range mark keys on every composition. Rail size, hover, focus and active indices
 * and the dragging flag live in remembered state that the layout writes through small setter
 * lambdas and the drag, update and step helpers read.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeMotion
import xyz.valmevex.compose.nativeui.theme.NativeSizeComponentDefaults
import xyz.valmevex.compose.nativeui.theme.NativeSliderTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Cubic Bezier easing shared by the rail and fill colour animations below.
 */
private val NativeSliderEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

@Composable
fun NativeSlider(
    value: NativeSliderValue? = null,
    onValueChange: ((NativeSliderValue) -> Unit)? = null,
    modifier: Modifier = Modifier,
    defaultValue: NativeSliderValue? = NativeSliderSingleValue(0f),
    marks: Map<Float, NativeSliderMark> = emptyMap(),
    disabled: Boolean? = null,
    formatTooltip: ((Float) -> String)? = null,
    keyboard: Boolean = true,
    min: Float = 0f,
    max: Float = 100f,
    step: NativeSliderStep? = NativeSliderStep.Fixed(1f),
    range: Boolean = false,
    vertical: Boolean = false,
    reverse: Boolean = false,
    tooltip: Boolean = true,
    placement: NativeSliderTooltipPlacement? = null,
    showTooltip: Boolean = false,
    size: NativeSize? = null,
    onUpdateValue: ((NativeSliderValue) -> Unit)? = null,
    onDragStart: (() -> Unit)? = null,
    onDragEnd: (() -> Unit)? = null,
    thumb: (@Composable (Boolean) -> Unit)? = null,
) {
    val motion: NativeMotion = NativeThemeDefaults.motion
    // A null step falls back to the default step of 1.
    val step: NativeSliderStep = step ?: NativeSliderStep.Fixed(1f)
    val tokens: NativeSliderTokens = NativeThemeDefaults.semantic.slider
    // Only the default size is read from these component defaults, and a missing entry falls back
    // to Medium.
    val sliderDefaults: NativeSizeComponentDefaults? = NativeThemeDefaults.componentDefaults.slider
    // The resolved disabled flag and size used below come from this form-field state, not directly
    // from the size and disabled parameters, and the same state object is passed on to every
    // value-changing helper.
    val formFieldState: NativeFormFieldState = rememberNativeFormFieldState(
        size,
        disabled,
        null,
        sliderDefaults?.size ?: NativeSize.Medium,
    )
    val resolvedDisabled: Boolean = formFieldState.disabled
    val resolvedSize: NativeSize = formFieldState.size
    // The spec is rebuilt only when the resolved size changes.
    val spec: NativeSliderSpec = remember(resolvedSize) { nativeSliderSpec(resolvedSize) }
    val density: Density = LocalDensity.current
    // Thumb size is converted to pixels once per composition for the drag, nearest-handle and
    // position helpers, which work in pixel coordinates against railSize.
    val thumbPx: Float = with(density) { spec.thumbSize.toPx() }
    // Range mode is taken from the range parameter as is.
    val effectiveRange: Boolean = range
    // Without an explicit placement, vertical sliders put the tooltip on the Right and horizontal
    // ones on Top.
    val resolvedPlacement: NativeSliderTooltipPlacement = placement ?: if (vertical) {
        NativeSliderTooltipPlacement.Right
    } else {
        NativeSliderTooltipPlacement.Top
    }
    // Mark keys outside the inclusive min..max bounds are dropped and the rest sorted ascending.
    // For example, keys -10, 50 and 120 with bounds 0..100 give [50].
    val markValues: List<Float> = remember(marks, min, max) {
        marks.keys.filter { mark -> mark in min..max }.sorted()
    }
    // Holds the value while the slider is not controlled through [value].
    val uncontrolledValue: MutableState<NativeSliderValue> = remember(range, min, max) {
        // Keyed on range, min and max, so changing any of these resets the uncontrolled value to
        // the normalized defaultValue; a change to defaultValue, step or marks alone does not
        // reset it.
        mutableStateOf(
            nativeSliderNormalizeValue(defaultValue, effectiveRange, min, max, step, markValues),
        )
    }
    // Stays IntSize.Zero until the layout reports the measured rail through onRailSize.
    val railSize: MutableState<IntSize> = remember { mutableStateOf(IntSize.Zero) }
    // An index of -1 means no handle is hovered; 0 or more is a handle index, and it also drives
    // the hover colours below.
    val hoverIndex: MutableIntState = remember { mutableIntStateOf(-1) }
    // Same -1 convention for the focused handle.
    val focusIndex: MutableIntState = remember { mutableIntStateOf(-1) }
    // Same -1 convention for the active handle, which the begin-drag and step helpers receive.
    val activeIndex: MutableIntState = remember { mutableIntStateOf(-1) }
    val dragging: MutableState<Boolean> = remember { mutableStateOf(false) }
    // A controlled value takes priority; the uncontrolled state is consulted only when value is
    // null.
    val mergedValue: NativeSliderValue? = value?.let { controlled ->
        nativeSliderNormalizeValue(controlled, effectiveRange, min, max, step, markValues)
    } ?: nativeSliderNormalizeValue(uncontrolledValue.value, effectiveRange, min, max, step, markValues)
    // Handle values are flattened into a list so the single and range cases share the same
    // index-based code paths.
    val handleValues: List<Float> = nativeSliderValueToList(mergedValue, effectiveRange)
    // Focus requesters are recreated only when the handle count changes, and at least one exists
    // even if the list is empty.
    val focusRequesters: List<FocusRequester> = remember(handleValues.size) {
        List(handleValues.size.coerceAtLeast(1)) { FocusRequester() }
    }
    // Each handle's position along the rail is computed from min, max and reverse, one fraction
    // per handle in handle order.
    val displayFractions: List<Float> = handleValues.map { handle ->
        nativeSliderDisplayFraction(handle, min, max, reverse)
    }
    val activeRange: ClosedFloatingPointRange<Float>? = nativeSliderActiveRange(
        handleValues,
        effectiveRange,
        min,
    )
    // Callback lambdas read handle values through this State, so a lambda captured by the layout
    // still sees the newest list after recomposition.
    val latestHandleValues: State<List<Float>> = rememberUpdatedState(handleValues)
    // Colour priority is disabled, then dragging, then hover, then rest. A disabled slider stays
    // at rest even while hoverIndex is 0 or dragging is true.
    val railColor by animateColorAsState(
        targetValue = when {
            resolvedDisabled -> tokens.rail.rest
            dragging.value -> tokens.rail.pressed
            hoverIndex.intValue >= 0 -> tokens.rail.hover
            else -> tokens.rail.rest
        },
        animationSpec = tween(motion.durationFast, easing = NativeSliderEasing),
        label = "nativeSliderRail",
    )
    // Same priority order as the rail colour, applied to the fill tokens.
    val fillColor by animateColorAsState(
        targetValue = when {
            resolvedDisabled -> tokens.fill.rest
            dragging.value -> tokens.fill.pressed
            hoverIndex.intValue >= 0 -> tokens.fill.hover
            else -> tokens.fill.rest
        },
        animationSpec = tween(motion.durationFast, easing = NativeSliderEasing),
        label = "nativeSliderFill",
    )
    val onRailSize: (IntSize) -> Unit = { measured -> railSize.value = measured }
    val onHover: (Int) -> Unit = { index -> hoverIndex.intValue = index }
    val onFocus: (Int) -> Unit = { index -> focusIndex.intValue = index }
    val onActive: (Int) -> Unit = { index -> activeIndex.intValue = index }
    // Both value and uncontrolledValue are handed over, with onValueChange and onUpdateValue, so
    // the helper can report the new value and write the uncontrolled state.
    val onStartDrag: (Int, Float) -> Unit = { index, position ->
        nativeSliderBeginDrag(
            resolvedDisabled,
            onDragStart,
            activeIndex,
            focusRequesters,
            dragging,
            vertical,
            reverse,
            min,
            max,
            thumbPx,
            railSize,
            latestHandleValues,
            step,
            markValues,
            effectiveRange,
            value,
            onValueChange,
            onUpdateValue,
            formFieldState,
            uncontrolledValue,
            index,
            position,
        )
    }
    // Drag end receives hoverIndex alongside the dragging flag, so finishing a drag can change the
    // hover state as well.
    val onFinishDrag: () -> Unit = {
        nativeSliderFinishDrag(
            onDragEnd,
            dragging,
            hoverIndex,
        )
    }
    // Maps a pointer position on the rail to a handle index, using the latest handle values and
    // the measured rail size.
    val onNearest: (Float) -> Int = { position ->
        nativeSliderNearestHandleIndex(
            effectiveRange,
            vertical,
            reverse,
            min,
            max,
            thumbPx,
            latestHandleValues,
            railSize,
            position,
        )
    }
    // Turns a pointer position into a new value for the given handle, given the disabled flag and
    // the same step, marks and bounds used for normalization.
    val onUpdate: (Int, Float) -> Unit = { index, position ->
        nativeSliderUpdateFromPosition(
            resolvedDisabled,
            vertical,
            reverse,
            min,
            max,
            thumbPx,
            railSize,
            latestHandleValues,
            step,
            markValues,
            effectiveRange,
            value,
            onValueChange,
            onUpdateValue,
            formFieldState,
            uncontrolledValue,
            index,
            position,
        )
    }
    // Keyboard stepping moves a handle by a count of steps from the latest values, within min, max
    // and the in-range marks.
    val onStep: (Int, Int) -> Unit = { index, steps ->
        stepHandle(
            latestHandleValues,
            step,
            activeIndex,
            min,
            max,
            markValues,
            effectiveRange,
            value,
            onValueChange,
            onUpdateValue,
            formFieldState,
            uncontrolledValue,
            index,
            steps,
        )
    }
    // Both layouts receive the same arguments in the same order, so a parameter added for one must
    // be added to the other.
    if (vertical) {
        NativeVerticalSliderLayout(
            modifier,
            spec,
            resolvedDisabled,
            tooltip,
            showTooltip,
            marks,
            markValues,
            activeRange,
            handleValues,
            displayFractions,
            railSize.value,
            activeIndex.intValue,
            focusIndex.intValue,
            hoverIndex.intValue,
            dragging.value,
            railColor,
            fillColor,
            resolvedPlacement,
            formatTooltip,
            focusRequesters,
            keyboard,
            reverse,
            min,
            max,
            step,
            onRailSize,
            onHover,
            onFocus,
            onActive,
            onStartDrag,
            onFinishDrag,
            onNearest,
            onUpdate,
            onStep,
            thumb,
        )
    } else {
        NativeHorizontalSliderLayout(
            modifier,
            spec,
            resolvedDisabled,
            tooltip,
            showTooltip,
            marks,
            markValues,
            activeRange,
            handleValues,
            displayFractions,
            railSize.value,
            activeIndex.intValue,
            focusIndex.intValue,
            hoverIndex.intValue,
            dragging.value,
            railColor,
            fillColor,
            resolvedPlacement,
            formatTooltip,
            focusRequesters,
            keyboard,
            reverse,
            min,
            max,
            step,
            onRailSize,
            onHover,
            onFocus,
            onActive,
            onStartDrag,
            onFinishDrag,
            onNearest,
            onUpdate,
            onStep,
            thumb,
        )
    }
}
