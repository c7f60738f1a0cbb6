/*
 * A Compose switch that flips between two caller-given values, either following the caller's
 * non-null value or keeping its own state. The theme and size choose a dimension spec, and
 * animated colors, knob width and knob offset follow the checked, pressed, focused and disabled
 * flags. Accessibility clicks, Space key release and pointer release all go through
 * nativeSwitchUpdateValue, which writes internal state only when uncontrolled and then notifies
 * the callbacks and the form-field state. A SubcomposeLayout first measures the optional slot
 * contents so the rail can widen to fit them, then composes the rail, slot text and knob at that
 * fixed size and places them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Per-state override returned by railStyle, where every null field falls back to a theme color.
 * The checked text color is read only from the checked-state style, and the unchecked text color
 * only from the unchecked-state style.
 */
public data class NativeSwitchRailStyle(
    val background: Color? = null,
    val border: Color? = null,
    val checkedTextColor: Color? = null,
    val uncheckedTextColor: Color? = null,
    val focusRing: Color? = null,
)

/**
 * A strokeWidth or radius equal to its default here means the spinner uses sizes derived from the
 * knob instead, so only values that differ from these defaults take effect. A null color falls
 * back to the theme's loading or disabled color.
 */
public data class NativeSwitchSpinProps(
    val strokeWidth: Float = 22f,
    val color: Color? = null,
    val scale: Float = 0.75f,
    val radius: Dp = 8.dp,
)

/**
 * railStyle is called twice per composition with the current focus, once with checked false and
 * once with true, so styles for both states are always available.
 */
public data class NativeSwitchRailInfo(
    val focused: Boolean,
    val checked: Boolean,
)

/**
 * Per-size dimensions. width is a lower bound for the rail, knobPressedWidth is the stretched knob
 * width while pressed, and inset is the gap between the rail edge and the knob.
 */
private data class NativeSwitchSpec(
    val width: Dp,
    val height: Dp,
    val knobSize: Dp,
    val knobPressedWidth: Dp,
    val inset: Dp,
    val textSizeSp: Int,
)

/**
 * Switch that toggles between [checkedValue] and [uncheckedValue].
 *
 * When [value] is null the switch keeps its own state, starting from [defaultValue].
 */
@Composable
public fun NativeSwitch(
    value: Any? = null,
    onValueChange: ((Any?) -> Unit)? = null,
    modifier: Modifier = Modifier,
    defaultValue: Any? = false,
    checkedValue: Any? = true,
    uncheckedValue: Any? = false,
    disabled: Boolean? = null,
    loading: Boolean = false,
    size: NativeSwitchSize? = null,
    round: Boolean = true,
    rubberBand: Boolean = true,
    railStyle: ((NativeSwitchRailInfo) -> NativeSwitchRailStyle?)? = null,
    spinProps: NativeSwitchSpinProps = NativeSwitchSpinProps(),
    checkedContent: (@Composable () -> Unit)? = null,
    uncheckedContent: (@Composable () -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
    checkedIcon: (@Composable () -> Unit)? = null,
    uncheckedIcon: (@Composable () -> Unit)? = null,
    onUpdateValue: ((Any?) -> Unit)? = null,
) {
    val density = LocalDensity.current
    val motion = NativeThemeDefaults.motion
    val metrics = NativeThemeDefaults.metrics
    val switch = NativeThemeDefaults.semantic.switch
    val switchDefaults = NativeThemeDefaults.componentDefaults.switch
    /**
     * The component default size, or Medium, is handed to the form-field state, and an explicit
     * size parameter overrides whatever size that state reports.
     */
    val resolvedSize = switchDefaults?.size ?: NativeSize.Medium

    val nativeSwitch = rememberNativeFormFieldState(null, disabled, null, resolvedSize)
    val isDisabled = nativeSwitch.disabled
    /**
     * The explicit size wins, and otherwise the form-field size is mapped, with Tiny falling back
     * to Small.
     */
    val sizeValue = size ?: nativeSwitchSizeFromNativeSize(nativeSwitch.size)
    val spec = nativeSwitchSpec(sizeValue)

    var mousePressed by remember { mutableStateOf(false) }
    var keyPressed by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    /**
     * Remembered once, so later changes to defaultValue are ignored. It is only read while value
     * is null.
     */
    val uncontrolledValue = remember { mutableStateOf(defaultValue) }

    /**
     * A non-null value always wins. Passing null does not select a null state; it switches the
     * switch to its internal state.
     */
    val mergedValue = value ?: uncontrolledValue.value
    /**
     * Checked means equality with checkedValue, so a value that equals neither option shows as
     * unchecked. For example, "maybe" shows unchecked, and a toggle then sets checkedValue.
     */
    val checked = mergedValue == checkedValue
    val interactive = !isDisabled && !loading
    /**
     * Pointer and Space presses share one flag for the knob stretch, and disabled or loading
     * suppresses it.
     */
    val knobPressed = interactive && (mousePressed || keyPressed)
    val uncheckedRailStyle = railStyle?.invoke(
        NativeSwitchRailInfo(focused = focused, checked = false),
    )
    val checkedRailStyle = railStyle?.invoke(
        NativeSwitchRailInfo(focused = focused, checked = true),
    )

    /**
     * The rail color uses the style override for the current state, or else the theme's rest
     * color.
     */
    val railColor by animateColorAsState(
        targetValue = if (checked) {
            checkedRailStyle?.background ?: switch.railActive.rest
        } else {
            uncheckedRailStyle?.background ?: switch.rail.rest
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeSwitchEasing),
        label = "nativeSwitchRailBackground",
    )
    /**
     * When disabled, the theme's disabled border is used and style overrides are ignored.
     */
    val borderColor by animateColorAsState(
        targetValue = if (isDisabled) {
            switch.railBorderDisabled
        } else if (checked) {
            checkedRailStyle?.border ?: switch.railBorderActive
        } else {
            uncheckedRailStyle?.border ?: switch.railBorder
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeSwitchEasing),
        label = "nativeSwitchRailBorder",
    )
    /**
     * The animated factor fades the ring color in and out, and the drawing code also uses it to
     * skip the ring box entirely once it reaches zero.
     */
    val focusOuterShadowAlpha by animateFloatAsState(
        targetValue = if (focused && !isDisabled) 1f else 0f,
        animationSpec = tween(durationMillis = motion.durationFast, easing = NativeSwitchEasing),
        label = "nativeSwitchFocusAlpha",
    )
    val uncheckedContentColor = if (isDisabled) switch.textDisabled
    else uncheckedRailStyle?.uncheckedTextColor ?: switch.text
    val checkedContentColor = if (isDisabled) switch.textDisabled
    else checkedRailStyle?.checkedTextColor ?: switch.textActive
    val railShape = RoundedCornerShape(if (round) 999.dp else metrics.radiusSmall)
    val knobShape = RoundedCornerShape(if (round) 999.dp else metrics.radiusSmall)
    /**
     * The ring color comes from the style that matches the current checked state.
     */
    val focusShadowColor = (if (checked) checkedRailStyle?.focusRing else uncheckedRailStyle?.focusRing)
        ?: switch.focusRing
    /**
     * Scales the ring's own alpha by the animated factor. For example, a ring alpha of 0.6 at
     * factor 0.5 gives 0.3.
     */
    val focusOuterShadowColor = focusShadowColor.copy(alpha = focusShadowColor.alpha * focusOuterShadowAlpha)
    val surfaceAlpha = if (isDisabled) 0.5f else 1f
    val knobColor = switch.button
    val knobTextColor = if (isDisabled) switch.textDisabled else switch.buttonIcon
    val spinnerColor = spinProps.color ?: if (isDisabled) switch.textDisabled else switch.loading

    /**
     * Configured rail sizes in pixels for the layout. The width acts as a floor, and the height is
     * only clamped to the constraints.
     */
    val configuredRailWidth = with(density) { spec.width.roundToPx() }
    val configuredRailHeight = with(density) { spec.height.roundToPx() }
    /**
     * The icon slot is 4dp smaller than the knob, and its font size takes the same number in sp
     * with a floor of 10. Medium gives 18dp to 14dp to 14sp, and Small gives 14dp to 10dp, held at
     * 10sp.
     */
    val slotIconSize = spec.knobSize - 4.dp
    val slotIconTextSize = slotIconSize.value.coerceAtLeast(10f).sp

    val semanticModifier = modifier
        .height(spec.height)
        .pointerHoverIcon(nativeClickablePointerIcon(interactive))
        .semantics {
            role = Role.Switch
            // Returns false when disabled or loading, so the accessibility action reports that it
            // was not handled.
            onClick {
                if (!interactive) {
                    return@onClick false
                }
                nativeSwitchUpdateValue(
                    value = value,
                    onValueChange = onValueChange,
                    onUpdateValue = onUpdateValue,
                    nativeSwitch = nativeSwitch,
                    uncontrolledValue = uncontrolledValue,
                    next = if (checked) uncheckedValue else checkedValue,
                )
                true
            }
        }
        .onFocusChanged { state ->
            focused = state.hasFocus
            if (!state.hasFocus) {
                mousePressed = false
                keyPressed = false
            }
            if (state.hasFocus) nativeSwitch.triggerFocus() else nativeSwitch.triggerBlur()
        }
        .onPreviewKeyEvent { keyEvent ->
            if (!interactive) {
                return@onPreviewKeyEvent false
            }
            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.Spacebar) {
                keyPressed = true
                return@onPreviewKeyEvent true
            }
            if (keyEvent.type == KeyEventType.KeyUp && keyEvent.key == Key.Spacebar) {
                nativeSwitchUpdateValue(
                    value = value,
                    onValueChange = onValueChange,
                    onUpdateValue = onUpdateValue,
                    nativeSwitch = nativeSwitch,
                    uncontrolledValue = uncontrolledValue,
                    next = if (checked) uncheckedValue else checkedValue,
                )
                keyPressed = false
                return@onPreviewKeyEvent true
            }
            false
        }
        .focusable(enabled = !isDisabled)

    /**
     * The gesture coroutine lives across recompositions, so it reads value and callbacks through
     * these updated states instead of stale captures.
     */
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentOnUpdateValue by rememberUpdatedState(onUpdateValue)
    /**
     * Without interaction, no pointer handler is installed at all.
     */
    val pointerModifier = if (interactive) {
        // Keyed on checked and both values, so the gesture loop restarts and its captured
        // `checked` stays current when computing the next value.
        Modifier.pointerInput(checked, checkedValue, uncheckedValue) {
            awaitEachGesture {
                // The press flag is set at once so the knob stretches. A release toggles, while a
                // cancellation (a null result) only clears the flag.
                awaitFirstDown()
                mousePressed = true
                val up = waitForUpOrCancellation()
                mousePressed = false
                if (up != null) {
                    nativeSwitchUpdateValue(
                        value = currentValue,
                        onValueChange = currentOnValueChange,
                        onUpdateValue = currentOnUpdateValue,
                        nativeSwitch = nativeSwitch,
                        uncontrolledValue = uncontrolledValue,
                        next = if (checked) uncheckedValue else checkedValue,
                    )
                }
            }
        }
    } else {
        Modifier
    }

    SubcomposeLayout(modifier = semanticModifier.then(pointerModifier)) { constraints ->
        val infiniteConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // A spacer standing for the knob area, 1.75 times the height; for Medium that is 22dp ×
        // 1.75 = 38.5dp.
        val contentWidth = spec.height * 1.75f
        // The narrowest track that still fits the knob. For Medium that is 2×2dp + 18dp = 22dp, in
        // pixels.
        val minimumTrackWidthByKnob = with(density) {
            (spec.inset * 2f).roundToPx() +
                spec.knobSize.roundToPx()
        }
        // Start or end padding that pushes slot text past the knob. For Medium it is 27.5dp − 2dp
        // = 25.5dp.
        val contentSidePadding = spec.height * 1.25f - spec.inset

        // The slot contents are measured first so the rail can grow to fit the wider one.
        val checkMeasureWidths = if (checkedContent != null) {
            // These measuring subcompositions are only measured for width and never placed. The
            // result is the widest root, or 0 when nothing is emitted.
            subcompose("switch-measure-checked") {
                ProvideTextStyle(TextStyle(fontSize = spec.textSizeSp.sp, lineHeight = spec.textSizeSp.sp)) {
                    Row {
                        Box(modifier = Modifier.width(contentWidth))
                        checkedContent.invoke()
                    }
                }
            }.maxOfOrNull { placeable -> placeable.measure(infiniteConstraints).width } ?: 0
        } else {
            0
        }
        val uncheckMeasureWidths = if (uncheckedContent != null) {
            subcompose("switch-measure-unchecked") {
                ProvideTextStyle(TextStyle(fontSize = spec.textSizeSp.sp, lineHeight = spec.textSizeSp.sp)) {
                    Row {
                        Box(modifier = Modifier.width(contentWidth))
                        uncheckedContent.invoke()
                    }
                }
            }.maxOfOrNull { placeable -> placeable.measure(infiniteConstraints).width } ?: 0
        } else {
            0
        }
        // Worked case for Medium: configured 40dp, a content row of 70dp and a minimum of 22dp
        // give 70dp. That result is then clamped to the incoming constraints, so a tight parent
        // can make the rail narrower than its content.
        val contentRailWidth = maxOf(checkMeasureWidths, uncheckMeasureWidths)
        val trackWidth = maxOf(
            configuredRailWidth,
            maxOf(contentRailWidth, minimumTrackWidthByKnob),
        ).coerceIn(constraints.minWidth, constraints.maxWidth)
        val trackHeight = configuredRailHeight.coerceIn(constraints.minHeight, constraints.maxHeight)

        val measuredRoots = subcompose("switch-main") {
            val trackWidthDp = with(density) { trackWidth.toDp() }
            // Rounding through pixels keeps the knob width consistent with the pixel-based minimum
            // track width.
            val knobBaseWidth = with(density) { spec.knobSize.roundToPx().toDp() }
            // The rubber-band stretch applies only when no icon slot is set.
            val knobPressedActive = knobPressed && rubberBand && icon == null && checkedIcon == null && uncheckedIcon == null
            val knobPressedWidth = spec.knobPressedWidth.coerceAtLeast(knobBaseWidth)
            val targetKnobWidth = if (knobPressedActive) knobPressedWidth else knobBaseWidth
            // A checked knob's left edge is track − inset − width, never less than inset. For a
            // Medium 40dp track that is 20dp at rest and 14dp when pressed, so the stretched knob
            // grows leftward.
            val targetKnobLeft = if (checked) {
                if (knobPressedActive) {
                    (trackWidthDp - spec.inset - knobPressedWidth).coerceAtLeast(spec.inset)
                } else {
                    (trackWidthDp - spec.inset - knobBaseWidth).coerceAtLeast(spec.inset)
                }
            } else {
                spec.inset
            }
            // Width and offset share one animation spec, so stretching and sliding stay in step.
            val knobWidth by animateDpAsState(
                targetValue = targetKnobWidth,
                animationSpec = tween(durationMillis = motion.durationMid, easing = NativeSwitchEasing),
                label = "nativeSwitchKnobWidth",
            )
            val knobOffset by animateDpAsState(
                targetValue = targetKnobLeft,
                animationSpec = tween(durationMillis = motion.durationMid, easing = NativeSwitchEasing),
                label = "nativeSwitchKnobOffset",
            )

            // Dims the whole switch when disabled and clips to the rail shape, which hides slot
            // content that slides past the rail edges.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(surfaceAlpha)
                    .clip(railShape),
                contentAlignment = Alignment.CenterStart,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = railColor),
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .border(width = 1.dp, color = borderColor, shape = railShape),
                )
                // The focus ring is an extra 1dp border over the regular border, composed only
                // while its faded alpha is above zero.
                if (focusOuterShadowAlpha > 0f) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .border(
                                width = 1.dp,
                                color = focusOuterShadowColor,
                                shape = railShape,
                            ),
                    )
                }

                // Both slot boxes stay composed in every state, and which one is visible comes
                // from clipping as they slide with the knob. The unchecked box starts at the
                // knob's left edge and spans the full track.
                if (checkedContent != null || uncheckedContent != null) {
                    if (uncheckedContent != null) {
                        CompositionLocalProvider(LocalContentColor provides uncheckedContentColor) {
                            ProvideTextStyle(
                                TextStyle(
                                    color = uncheckedContentColor,
                                    fontSize = spec.textSizeSp.sp,
                                    lineHeight = spec.textSizeSp.sp,
                                ),
                            ) {
                                Box(
                                    modifier = Modifier
                                        .offset(x = knobOffset)
                                        .width(trackWidthDp)
                                        .height(spec.knobSize)
                                        .padding(start = contentSidePadding),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    uncheckedContent.invoke()
                                }
                            }
                        }
                    }
                    if (checkedContent != null) {
                        // Keeps the checked box's right edge on the knob's right edge. For a
                        // Medium 40dp track, checked gives 20 + 18 − 40 = −2dp and unchecked gives
                        // 2 + 18 − 40 = −20dp, where the clip hides most of it.
                        val checkedContentOffset = knobOffset + knobWidth - trackWidthDp
                        CompositionLocalProvider(LocalContentColor provides checkedContentColor) {
                            ProvideTextStyle(
                                TextStyle(
                                    color = checkedContentColor,
                                    fontSize = spec.textSizeSp.sp,
                                    lineHeight = spec.textSizeSp.sp,
                                ),
                            ) {
                                Box(
                                    modifier = Modifier
                                        .offset(x = checkedContentOffset)
                                        .width(trackWidthDp)
                                        .height(spec.knobSize)
                                        .padding(end = contentSidePadding),
                                    contentAlignment = Alignment.CenterEnd,
                                ) {
                                    checkedContent.invoke()
                                }
                            }
                        }
                    }
                }

                // The knob is composed last, so it draws above the slot content, and its shadow is
                // left unclipped.
                Box(
                    modifier = Modifier
                        .offset(x = knobOffset)
                        .width(knobWidth)
                        .height(spec.knobSize)
                        .shadow(
                            elevation = 1.dp,
                            shape = knobShape,
                            clip = false,
                        )
                        .background(color = knobColor, shape = knobShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // While loading, the spinner replaces any icon slot.
                    if (loading) {
                        NativeSwitchSpinner(
                            color = spinnerColor,
                            strokeWidth = spinProps.strokeWidth,
                            scale = spinProps.scale,
                            radius = spinProps.radius,
                            defaultSize = slotIconSize,
                            defaultStrokeWidth = slotIconSize.value * 0.1f,
                        )
                    } else {
                        // A state-specific icon takes priority, and otherwise the generic icon is
                        // used, possibly null.
                        val slotContent = if (checked && checkedIcon != null) {
                            checkedIcon
                        } else if (!checked && uncheckedIcon != null) {
                            uncheckedIcon
                        } else {
                            icon
                        }
                        if (slotContent != null) {
                            CompositionLocalProvider(LocalContentColor provides knobTextColor) {
                                ProvideTextStyle(
                                    TextStyle(
                                        fontSize = slotIconTextSize,
                                        lineHeight = spec.knobSize.value.sp,
                                    ),
                                ) {
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        slotContent.invoke()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every root from the main subcomposition is measured at exactly the track size and
        // stacked at the origin.
        val placed = measuredRoots.map { it.measure(Constraints.fixed(trackWidth, trackHeight)) }

        layout(trackWidth, trackHeight) {
            placed.forEach { placeable -> placeable.place(0, 0) }
        }
    }
}

/**
 * Draws the loading spinner inside the knob, using the spinProps radius and stroke only when they
 * differ from the NativeSwitchSpinProps defaults. The default radius gives a size equal to the
 * icon slot, for example 14dp for Medium, while a radius of 3dp gives 6dp raised to 8dp. The
 * default stroke of 22 becomes a tenth of the slot size, for example 1.4 for Medium.
 */
@Composable
private fun NativeSwitchSpinner(
    color: Color,
    strokeWidth: Float,
    scale: Float,
    radius: Dp,
    defaultSize: Dp,
    defaultStrokeWidth: Float,
) {
    val motion = NativeThemeDefaults.motion
    val defaultSpinProps = NativeSwitchSpinProps()
    val usesDefaultRadius = radius == defaultSpinProps.radius
    val usesDefaultStrokeWidth = strokeWidth == defaultSpinProps.strokeWidth
    NativeLoadingSpinner(
        Modifier,
        if (usesDefaultRadius) {
            defaultSize
        } else {
            (radius * 2f).coerceAtLeast(8.dp)
        },
        color,
        if (usesDefaultStrokeWidth) defaultStrokeWidth else strokeWidth,
        300f,
        motion.durationSlow,
        scale,
        0f,
    )
}

/**
 * Fixed dimension table, where each size step adds 4dp to the height and knob. Large also uses a
 * 3dp inset.
 */
private fun nativeSwitchSpec(size: NativeSwitchSize): NativeSwitchSpec = when (size) {
    NativeSwitchSize.Small -> NativeSwitchSpec(
        width = 32.dp,
        height = 18.dp,
        knobSize = 14.dp,
        knobPressedWidth = 20.dp,
        inset = 2.dp,
        textSizeSp = 14,
    )
    NativeSwitchSize.Medium -> NativeSwitchSpec(
        width = 40.dp,
        height = 22.dp,
        knobSize = 18.dp,
        knobPressedWidth = 24.dp,
        inset = 2.dp,
        textSizeSp = 14,
    )
    NativeSwitchSize.Large -> NativeSwitchSpec(
        width = 48.dp,
        height = 26.dp,
        knobSize = 22.dp,
        knobPressedWidth = 28.dp,
        inset = 3.dp,
        textSizeSp = 14,
    )
}

/**
 * Tiny shares the Small switch dimensions.
 */
private fun nativeSwitchSizeFromNativeSize(size: NativeSize): NativeSwitchSize = when (size) {
    NativeSize.Tiny -> NativeSwitchSize.Small
    NativeSize.Small -> NativeSwitchSize.Small
    NativeSize.Medium -> NativeSwitchSize.Medium
    NativeSize.Large -> NativeSwitchSize.Large
}

/**
 * The shared curve for every color, alpha, width and offset animation in this switch.
 */
private val NativeSwitchEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Writes internal state only when uncontrolled, so a controlled switch changes its look only once
 * the caller passes the new value back. After that it calls onValueChange, onUpdateValue, then the
 * form-field input and change triggers, and skips the last two when nativeSwitch is null.
 */
internal fun nativeSwitchUpdateValue(
    value: Any?,
    onValueChange: ((Any?) -> Unit)?,
    onUpdateValue: ((Any?) -> Unit)?,
    nativeSwitch: NativeFormFieldState?,
    uncontrolledValue: MutableState<Any?>,
    next: Any?,
) {
    if (value == null) {
        uncontrolledValue.value = next
    }
    onValueChange?.invoke(next)
    onUpdateValue?.invoke(next)
    nativeSwitch?.triggerInput()
    nativeSwitch?.triggerChange()
}
