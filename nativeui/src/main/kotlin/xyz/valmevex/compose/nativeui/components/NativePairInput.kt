/*
 * Renders two single-line text fields side by side with a separator label between them, inside one
 * rounded surface whose border, background and focus ring animate from disabled, focus, status and
 * hover state. Size, disabled and status come from rememberNativeFormFieldState, and every
 * dimension below is then picked from the resolved size. Each accepted keystroke goes up through
 * onStartValueChange or onEndValueChange plus onValueChange. onChange fires on clear, and also
 * when a field loses focus holding a value different from the one it had when focused. With
 * passivelyActivated, the wrapper takes focus first and the fields cannot be focused until Enter
 * activates them; Escape or losing focus turns activation off again.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing curve shared by the border, background and focus-alpha animations, so all three move in
 * step.
 */
private val NaiveInputEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Two text fields (start and end) sharing one input surface, with an optional
 * clear button, loading spinner and suffix slot.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativePairInput(
    startValue: String,
    endValue: String,
    onStartValueChange: (String) -> Unit,
    onEndValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    separator: String? = "to",
    placeholderStart: String? = "",
    placeholderEnd: String? = "",
    size: NativeSize? = null,
    status: NativeStatus? = null,
    disabled: Boolean? = null,
    readOnly: Boolean = false,
    round: Boolean = false,
    bordered: Boolean? = null,
    clearable: Boolean = false,
    loading: Boolean? = null,
    allowInput: ((String) -> Boolean)? = null,
    suffix: (@Composable () -> Unit)? = null,
    onValueChange: ((String, String, NativePairInputMeta) -> Unit)? = null,
    onChange: ((String, String, NativePairInputMeta) -> Unit)? = null,
    onEnter: (() -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onKeyDown: ((Key) -> Boolean)? = null,
    onFocusChange: ((Boolean) -> Unit)? = null,
    passivelyActivated: Boolean = false,
    onKeyUp: ((Key) -> Boolean)? = null,
) {
    // Theme values are read on each composition, so a theme change restyles the component on the
    // next recomposition.
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val inputTokens = NativeThemeDefaults.semantic.input
    val inputDefaults = NativeThemeDefaults.componentDefaults.input
    // The configured input default size, or Medium when none is set, is passed to
    // rememberNativeFormFieldState together with the explicit size, disabled and status arguments.
    // The returned state supplies the resolved values used everywhere below.
    val resolvedFallbackSize = inputDefaults?.size ?: NativeSize.Medium
    val formState = rememberNativeFormFieldState(
        size,
        disabled,
        status,
        resolvedFallbackSize,
    )
    val resolvedSize = formState.size
    val resolvedDisabled = formState.disabled
    val resolvedStatus = formState.status
    // Precedence is the explicit argument first, then the component default, then true.
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true
    // Three cases: null composes no spinner slot and reserves no space for it; false still
    // composes the slot with visible=false and reserves its 22dp; true shows the spinner.
    val loadingDefined = loading != null
    val loadingVisible = loading == true
    // Each field has its own interaction source so that its focus can be observed separately.
    // wrapperSource is used only by the wrapper's focusable in passive mode.
    val startSource = remember { MutableInteractionSource() }
    val endSource = remember { MutableInteractionSource() }
    val wrapperSource = remember { MutableInteractionSource() }
    val startFocused = startSource.collectIsFocusedAsState()
    val endFocused = endSource.collectIsFocusedAsState()
    val startRequester = remember { FocusRequester() }
    val endRequester = remember { FocusRequester() }
    val wrapperRequester = remember { FocusRequester() }
    val hovered = remember { mutableStateOf(false) }
    val wrapperFocused = remember { mutableStateOf(false) }
    // Keyed on passivelyActivated, so switching modes recreates this flag with its initial value.
    val pendingStartFocus = remember(passivelyActivated) { mutableStateOf(false) }
    // These three start as null so that the first run of each focus effect only records a baseline
    // and fires no callbacks.
    val lastFocused = remember { mutableStateOf<Boolean?>(null) }
    val lastStartFocused = remember { mutableStateOf<Boolean?>(null) }
    val lastEndFocused = remember { mutableStateOf<Boolean?>(null) }
    // Snapshots of each field's value, taken when that field gains focus. The blur handlers
    // compare against them to decide whether to fire onChange.
    val startFocusValue = remember { mutableStateOf(startValue) }
    val endFocusValue = remember { mutableStateOf(endValue) }
    // Starts true outside passive mode and false in passive mode. It is recreated with that
    // initial value whenever the mode changes.
    val pairActivated = remember(passivelyActivated) { mutableStateOf(!passivelyActivated) }
    // Always true when passivelyActivated is false, so the fields behave as ordinary focusable
    // inputs.
    val customActivated = !passivelyActivated || pairActivated.value
    // Disabled forces false. Otherwise focus counts when either field is focused or, in passive
    // mode only, when the wrapper or any of its children has focus. For example, a passive pair
    // that has been tabbed to but not yet activated still shows the focused border.
    val effectiveFocused = !resolvedDisabled && (
        startFocused.value ||
            endFocused.value ||
            (passivelyActivated && wrapperFocused.value)
    )
    val effectiveHovered = !resolvedDisabled && hovered.value
    // Warning and Error override all three colours. Otherwise the idle border, the focused border
    // and the caret each fall back to their own neutral token.
    val statusColor = when (resolvedStatus) {
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
        else -> inputTokens.border
    }
    val focusedBorderColor = when (resolvedStatus) {
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
        else -> palette.primaryHover
    }
    val caretColor = when (resolvedStatus) {
        NativeStatus.Warning -> palette.warning
        NativeStatus.Error -> palette.error
        else -> palette.primary
    }
    // Border priority is disabled, then focused, then warning or error, then hovered, then
    // default. An Error field that is hovered but not focused therefore stays red instead of
    // taking the hover colour.
    val borderColor = androidx.compose.animation.animateColorAsState(
        targetValue = when {
            resolvedDisabled -> inputTokens.borderDisabled
            effectiveFocused -> focusedBorderColor
            resolvedStatus == NativeStatus.Warning || resolvedStatus == NativeStatus.Error -> statusColor
            effectiveHovered -> inputTokens.borderHover
            else -> inputTokens.border
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveInputEasing,
        ),
        label = "nativePairInputBorder",
    )
    // The hover tint applies only while unfocused, so a focused field keeps the plain background
    // under the pointer.
    val backgroundColor = androidx.compose.animation.animateColorAsState(
        targetValue = when {
            resolvedDisabled -> inputTokens.backgroundDisabled
            effectiveHovered && !effectiveFocused -> inputTokens.backgroundHover
            else -> inputTokens.background
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveInputEasing,
        ),
        label = "nativePairInputBackground",
    )
    // Animates from 0 to 1 as focus arrives and back on blur; the focus ring drawn in
    // drawWithContent scales its opacity by this value.
    val focusAlpha = androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (effectiveFocused) 1f else 0f,
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NaiveInputEasing,
        ),
        label = "nativePairInputFocusAlpha",
    )
    // These dp values are later turned into sp through .value.sp, so 20.dp becomes a 20.sp line
    // height.
    val lineHeight = when (resolvedSize) {
        NativeSize.Tiny -> 16.dp
        NativeSize.Small -> 18.dp
        NativeSize.Medium -> 20.dp
        NativeSize.Large -> 22.dp
    }
    val minHeight = when (resolvedSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    val horizontalPadding = when (resolvedSize) {
        NativeSize.Tiny -> 8.dp
        NativeSize.Small -> 10.dp
        NativeSize.Medium -> 12.dp
        NativeSize.Large -> 14.dp
    }
    val verticalPadding = when (resolvedSize) {
        NativeSize.Tiny -> 4.dp
        NativeSize.Small -> 5.dp
        NativeSize.Medium -> 7.dp
        NativeSize.Large -> 9.dp
    }
    val textSize = when (resolvedSize) {
        NativeSize.Tiny -> 12.sp
        NativeSize.Small -> 14.sp
        NativeSize.Medium -> 14.sp
        NativeSize.Large -> 15.sp
    }
    // A 999dp radius makes the corners fully rounded at any of these heights.
    val shape = RoundedCornerShape(if (round) 999.dp else metrics.radiusSmall)
    // Reserves room under the end-aligned overlay row: 22dp for each of clear, spinner and
    // suffix that is present.
    val rightSlotPadding = 22.dp * listOf(clearable, loadingDefined, suffix != null).count { it }
    // Shown only when clearable, at least one value is non-empty, the field is focused or hovered,
    // and it is neither disabled nor readOnly. For example, start "5" and end "" with the pointer
    // over the field shows the button, and moving the pointer away while unfocused hides it.
    val showClear = clearable &&
        (startValue.isNotEmpty() || endValue.isNotEmpty()) &&
        (effectiveFocused || effectiveHovered) &&
        !resolvedDisabled &&
        !readOnly
    // Sends the empty values through both setters first, then onValueChange and onChange with
    // source Clear, and finally onClear. Resetting the focused field's snapshot to "" means a
    // later blur compares "" with the new value. So, once the parent has applied the empty value,
    // blurring does not fire a second onChange.
    fun clear() {
        val emptyMeta = NativePairInputMeta(source = NativePairInputSource.Clear)
        onStartValueChange("")
        onEndValueChange("")
        onValueChange?.invoke("", "", emptyMeta)
        onChange?.invoke("", "", emptyMeta)
        onClear?.invoke()
        if (startFocused.value) {
            startFocusValue.value = ""
        }
        if (endFocused.value) {
            endFocusValue.value = ""
        }
    }

    // Re-runs on each change of effectiveFocused. onFocusChange is called before onFocus or
    // onBlur. In passive mode a blur also clears activation, so the fields are unfocusable again
    // until Enter is pressed.
    LaunchedEffect(effectiveFocused) {
        val lastValue = lastFocused.value
        lastFocused.value = effectiveFocused
        if (lastValue != null && effectiveFocused != lastValue) {
            onFocusChange?.invoke(effectiveFocused)
            if (effectiveFocused) {
                onFocus?.invoke()
            } else {
                if (passivelyActivated) {
                    pairActivated.value = false
                }
                onBlur?.invoke()
            }
        }
    }

    // Runs after the recomposition in which Enter's state changes take effect, so customActivated
    // and the start field's canFocus already read true when focus is requested. The pending flag
    // is cleared only when the request has actually been made.
    LaunchedEffect(passivelyActivated, customActivated, pendingStartFocus.value, resolvedDisabled) {
        if (
            passivelyActivated &&
            customActivated &&
            pendingStartFocus.value &&
            !resolvedDisabled
        ) {
            startRequester.requestFocus()
            pendingStartFocus.value = false
        }
    }

    // For example, the start field is focused while holding "10", the user types "12" and then
    // tabs away: onChange receives ("12", endValue, Start). Typing back to "10" before leaving
    // fires nothing, because the snapshot matches again.
    LaunchedEffect(startFocused.value) {
        val previous = lastStartFocused.value
        lastStartFocused.value = startFocused.value
        if (previous == null) return@LaunchedEffect
        if (startFocused.value) {
            startFocusValue.value = startValue
        } else if (previous && startFocusValue.value != startValue) {
            onChange?.invoke(
                startValue,
                endValue,
                NativePairInputMeta(source = NativePairInputSource.Start),
            )
        }
    }

    // Mirrors the start-field logic for the end field, reporting source End with both current
    // values.
    LaunchedEffect(endFocused.value) {
        val previous = lastEndFocused.value
        lastEndFocused.value = endFocused.value
        if (previous == null) return@LaunchedEffect
        if (endFocused.value) {
            endFocusValue.value = endValue
        } else if (previous && endFocusValue.value != endValue) {
            onChange?.invoke(
                startValue,
                endValue,
                NativePairInputMeta(source = NativePairInputSource.End),
            )
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(wrapperRequester)
            .onFocusChanged { wrapperFocused.value = it.isFocused || it.hasFocus }
            .then(
                if (passivelyActivated) {
                    // The wrapper is a focus target only in passive mode, and only while enabled.
                    // Outside passive mode focus goes straight to the fields.
                    Modifier.focusable(
                        enabled = !resolvedDisabled,
                        interactionSource = wrapperSource,
                    )
                } else {
                    Modifier
                },
            )
            // Before passive activation, Enter activates the fields and Escape keeps focus on the wrapper.
            .onPreviewKeyEvent { event ->
                if (!passivelyActivated || customActivated) return@onPreviewKeyEvent false
                // Once the fields are activated, this handler steps aside by returning false
                // early, so key events reach the fields' own handlers. Before activation,
                // onKeyDown gets the first chance to consume the key.
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        if (onKeyDown?.invoke(event.key) == true) return@onPreviewKeyEvent true
                        when (event.key) {
                            Key.Enter, Key.NumPadEnter -> {
                                // The focus move itself happens in the LaunchedEffect keyed on
                                // pendingStartFocus, after this state change recomposes.
                                pendingStartFocus.value = true
                                pairActivated.value = true
                                true
                            }
                            Key.Escape -> {
                                pendingStartFocus.value = false
                                pairActivated.value = false
                                wrapperRequester.requestFocus()
                                true
                            }
                            else -> false
                        }
                    }
                    // Key-up events are forwarded and count as handled only when onKeyUp returns
                    // true.
                    KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) ?: false
                    else -> false
                }
            }
            .onPointerEvent(PointerEventType.Enter) {
                hovered.value = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                hovered.value = false
            }
            .onPointerEvent(PointerEventType.Press) {
                // Before passive activation the fields cannot take focus, so a press moves focus
                // to the wrapper instead. After activation, or when disabled, presses are left to
                // the fields.
                if (!passivelyActivated || customActivated || resolvedDisabled) return@onPointerEvent
                wrapperRequester.requestFocus()
            }
            .background(color = backgroundColor.value, shape = shape)
            .border(
                width = if (resolvedBordered) 1.dp else 0.dp,
                color = borderColor.value,
                shape = shape,
            )
            .drawWithContent {
                drawContent()
                // Focus ring that fades in with the focus state
                val alpha = focusAlpha.value
                if (resolvedBordered && alpha > 0f) {
                    // A round field uses half the measured height, for example 17px on a 34px-tall
                    // field, instead of the 999dp shape radius. The ring's opacity is the colour's
                    // alpha × 0.2 × focusAlpha, so an opaque colour halfway through the fade is
                    // drawn at 0.1.
                    val radius = if (round) this.size.height / 2f else metrics.radiusSmall.toPx()
                    drawRoundRect(
                        color = focusedBorderColor.copy(alpha = focusedBorderColor.alpha * 0.2f * alpha),
                        cornerRadius = CornerRadius(radius, radius),
                        style = Stroke(width = 2.dp.toPx()),
                    )
                }
            }
            .height(minHeight)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The two fields split the remaining width equally through weight(1f), with the separator
        // placed 8dp from each of them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = rightSlotPadding),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The start field is controlled by startValue. An edit is dropped silently when the
            // field is disabled or readOnly, or when allowInput returns false; nothing is
            // reported, so the field keeps showing startValue.
            BasicTextField(
                value = startValue,
                onValueChange = { nextValue ->
                    if (!resolvedDisabled && !readOnly && (allowInput == null || allowInput(nextValue))) {
                        onStartValueChange(nextValue)
                        // Reports the new start text paired with the current endValue.
                        onValueChange?.invoke(
                            nextValue,
                            endValue,
                            NativePairInputMeta(source = NativePairInputSource.Start),
                        )
                    }
                },
                modifier = Modifier.weight(1f)
                    .focusRequester(startRequester)
                    .focusProperties {
                        // Before passive activation this blocks focus from Tab, clicks or
                        // requestFocus.
                        canFocus = customActivated
                    }
                    .onPreviewKeyEvent { event ->
                        when (event.type) {
                            KeyEventType.KeyDown -> {
                                // onKeyDown can consume the key first. In passive mode Escape
                                // deactivates the pair and returns focus to the wrapper. Enter
                                // calls onEnter but returns false, so the text field still
                                // receives the key.
                                if (onKeyDown?.invoke(event.key) == true) {
                                    return@onPreviewKeyEvent true
                                }
                                if (passivelyActivated && event.key == Key.Escape) {
                                    pendingStartFocus.value = false
                                    pairActivated.value = false
                                    wrapperRequester.requestFocus()
                                    return@onPreviewKeyEvent true
                                }
                                if (nativeInputIsEnterKey(event.key)) {
                                    onEnter?.invoke()
                                }
                                false
                            }
                            KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) ?: false
                            else -> false
                        }
                    },
                enabled = !resolvedDisabled,
                readOnly = readOnly,
                textStyle = TextStyle(
                    color = if (resolvedDisabled) palette.textDisabled else palette.text,
                    fontSize = textSize,
                    textAlign = TextAlign.Center,
                    lineHeight = lineHeight.value.sp,
                ),
                singleLine = true,
                interactionSource = startSource,
                cursorBrush = androidx.compose.ui.graphics.SolidColor(caretColor),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn beneath the inner text field in the same box,
                        // and only while the value is empty and the placeholder is non-empty.
                        if (startValue.isEmpty() && !placeholderStart.isNullOrEmpty()) {
                            BasicText(
                                text = placeholderStart,
                                style = TextStyle(
                                    color = palette.textDisabled,
                                    fontSize = textSize,
                                    textAlign = TextAlign.Center,
                                    lineHeight = lineHeight.value.sp,
                                ),
                                maxLines = 1,
                            )
                        }
                        inner()
                    }
                },
            )
            // A null separator is passed on as an empty string.
            NativePairSeparator(separator ?: "", palette.textMuted)
            // The end field uses the same filtering as the start field. Its onValueChange reports
            // the current startValue with the new end text and source End.
            BasicTextField(
                value = endValue,
                onValueChange = { nextValue ->
                    if (!resolvedDisabled && !readOnly && (allowInput == null || allowInput(nextValue))) {
                        onEndValueChange(nextValue)
                        onValueChange?.invoke(
                            startValue,
                            nextValue,
                            NativePairInputMeta(source = NativePairInputSource.End),
                        )
                    }
                },
                modifier = Modifier.weight(1f)
                    .focusRequester(endRequester)
                    .focusProperties {
                        canFocus = customActivated
                    }
                    .onPreviewKeyEvent { event ->
                        when (event.type) {
                            KeyEventType.KeyDown -> {
                                if (onKeyDown?.invoke(event.key) == true) {
                                    return@onPreviewKeyEvent true
                                }
                                // Same Escape handling as the start field: it deactivates the pair
                                // and sends focus back to the wrapper.
                                if (passivelyActivated && event.key == Key.Escape) {
                                    pendingStartFocus.value = false
                                    pairActivated.value = false
                                    wrapperRequester.requestFocus()
                                    return@onPreviewKeyEvent true
                                }
                                if (nativeInputIsEnterKey(event.key)) {
                                    onEnter?.invoke()
                                }
                                false
                            }
                            KeyEventType.KeyUp -> onKeyUp?.invoke(event.key) ?: false
                            else -> false
                        }
                    },
                enabled = !resolvedDisabled,
                readOnly = readOnly,
                textStyle = TextStyle(
                    color = if (resolvedDisabled) palette.textDisabled else palette.text,
                    fontSize = textSize,
                    textAlign = TextAlign.Center,
                    lineHeight = lineHeight.value.sp,
                ),
                singleLine = true,
                interactionSource = endSource,
                cursorBrush = androidx.compose.ui.graphics.SolidColor(caretColor),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        if (endValue.isEmpty() && !placeholderEnd.isNullOrEmpty()) {
                            BasicText(
                                text = placeholderEnd,
                                style = TextStyle(
                                    color = palette.textDisabled,
                                    fontSize = textSize,
                                    textAlign = TextAlign.Center,
                                    lineHeight = lineHeight.value.sp,
                                ),
                                maxLines = 1,
                            )
                        }
                        inner()
                    }
                },
            )
        }
        // The overlay row is composed only when at least one slot is configured, matching the
        // space reserved by rightSlotPadding. For example, clearable together with a suffix
        // reserves 44dp.
        if (clearable || loadingDefined || suffix != null) {
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (clearable) {
                    // The clear button stays composed whenever clearable is set, matching the 22dp
                    // reserved for it. Its visibility follows showClear.
                    ClearButton(
                        tokens = inputTokens,
                        visible = showClear,
                        onClick = ::clear,
                    )
                }
                if (loadingDefined) {
                    NativeInputSpinnerSlot(
                        loadingVisible,
                        palette.primary,
                    )
                }
                suffix?.let {
                    // The suffix content is centred in a fixed 16dp box.
                    Box(modifier = Modifier.size(16.dp), contentAlignment = Alignment.Center) {
                        it()
                    }
                }
            }
        }
    }
}
