/*
 * Renders a numeric text field that keeps the typed text as a separate string draft. That draft
 * becomes a Double only after parsing, rounding, range clamping and an optional validator. The
 * composable owns three pieces of state: the displayed text, focus, and an editing flag. It passes
 * them to private helpers. Commits (Enter, blur, arrow keys), step buttons and, in the plain
 * configuration, live typing run through deriveDisplayedValue. That function either returns a NaN
 * rejection marker or hands the result to updateValue, which emits the change and reformats the
 * text. canStep runs the same derivation as a dry run to enable or disable the buttons, and the
 * Int overload wraps the Double version by converting values, bounds, step and validator.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Number input composable backed by a string draft state, built on [NativeTextField]
 * and [NativeFormFieldState].
 */
@Composable
public fun NativeInputNumber(
    value: Double?,
    onValueChange: (Double?) -> Unit,
    modifier: Modifier = Modifier,
    autofocus: Boolean = false,
    placeholder: String? = null,
    size: NativeSize? = null,
    status: NativeStatus? = null,
    disabled: Boolean? = null,
    readOnly: Boolean = false,
    bordered: Boolean? = null,
    clearable: Boolean? = null,
    loading: Boolean? = null,
    round: Boolean = false,
    min: Double? = null,
    max: Double? = null,
    step: Double = 1.0,
    precision: Int? = null,
    showButton: Boolean = true,
    buttonPlacement: NativeInputNumberButtonPlacement? = NativeInputNumberButtonPlacement.Right,
    keyboard: NativeInputNumberKeyboard = NativeInputNumberKeyboard(),
    updateValueOnInput: Boolean = true,
    parse: ((String) -> Double?)? = null,
    format: ((Double?) -> String)? = null,
    validator: ((Double) -> Boolean)? = null,
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    controller: NativeInputController? = null,
    prefix: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null,
    addIcon: (@Composable () -> Unit)? = null,
    minusIcon: (@Composable () -> Unit)? = null,
) {
    // Theme input defaults may be null; each resolved setting below falls back from the explicit
    // argument to these defaults and then to a fixed value.
    val inputDefaults = NativeThemeDefaults.componentDefaults.input
    val resolvedPlaceholder = placeholder ?: NativeThemeDefaults.locale.inputNumberPlaceholder
    // The form field state supplies the resolved size, disabled flag and status, plus the focus,
    // blur, input and change triggers fired by the handlers below.
    val formFieldState = rememberNativeFormFieldState(
        size = size,
        disabled = disabled,
        status = status,
        defaultSize = inputDefaults?.size ?: NativeSize.Medium,
    )
    // Falls back to an internally remembered controller, so autofocus and the blur after Enter
    // work when the caller passes none.
    val inputController = controller ?: rememberNativeInputController()
    val resolvedSize = formFieldState.size
    val resolvedDisabled = formFieldState.disabled
    val resolvedStatus = formFieldState.status
    // For example, bordered left null with no theme default resolves to true, while clearable in
    // the same situation resolves to false.
    val resolvedBordered = bordered ?: inputDefaults?.bordered ?: true
    val resolvedClearable = clearable ?: inputDefaults?.clearable ?: false
    // remember has no key, so the text is formatted from value only once here; later changes to
    // value reach it through the LaunchedEffect below.
    val displayedValue = remember { mutableStateOf(formatInputNumber(value, precision, format)) }
    // isFocused tracks focus. isEditing is set on each keystroke and cleared by focus, commit,
    // clear and updateValue, so together they tell whether the text holds an uncommitted draft.
    val isFocused = remember { mutableStateOf(false) }
    val isEditing = remember { mutableStateOf(false) }
    // Recomputed only when step changes; the sign of each step is applied later from the button or
    // key direction.
    val safeStep = remember(step) { parseInputNumberStep(step) }
    // Recomputed on every composition from the draft text; it only drives the line-through
    // decoration and never changes value.
    val isInvalid = isDisplayedInputNumberInvalid(
        displayedValue = displayedValue.value,
        parse = parse,
        min = min,
        max = max,
        precision = precision,
        validator = validator,
    )

    // Keyed on value, precision and format so an outside change reformats the text. The update is
    // skipped while the field is focused with an uncommitted draft. For example, with precision
    // set, typing "1.2" while the parent changes value leaves "1.2" visible until blur.
    LaunchedEffect(value, precision, format) {
        if (!isFocused.value || !isEditing.value) {
            updateDisplayedFromValue(
                value = value,
                precision = precision,
                format = format,
                displayedValue = displayedValue,
            )
        }
    }

    // Re-runs when disabled changes, so a field with autofocus that becomes enabled later still
    // receives focus.
    LaunchedEffect(autofocus, resolvedDisabled) {
        if (autofocus && !resolvedDisabled) {
            inputController.focus()
        }
    }

    // The disabled flag is a dry run of the same step the click performs, evaluated on the current
    // display text. The button therefore greys out exactly when a press would be rejected, e.g.
    // text "10" with max 10 disables Add.
    val minusButton: @Composable () -> Unit = {
        NativeInputNumberStepButton(
            direction = NativeInputNumberStepDirection.Minus,
            size = resolvedSize,
            disabled = !canStep(
                resolvedDisabled = resolvedDisabled,
                readOnly = readOnly,
                value = value,
                safeStep = safeStep,
                parse = parse,
                precision = precision,
                min = min,
                max = max,
                displayedValue = displayedValue,
                format = format,
                validator = validator,
                onValueChange = onValueChange,
                formFieldState = formFieldState,
                isEditing = isEditing,
                direction = NativeInputNumberStepDirection.Minus,
            ),
            icon = minusIcon,
            onClick = {
                stepBy(
                    value = value,
                    safeStep = safeStep,
                    resolvedDisabled = resolvedDisabled,
                    readOnly = readOnly,
                    validator = validator,
                    parse = parse,
                    precision = precision,
                    min = min,
                    max = max,
                    displayedValue = displayedValue,
                    format = format,
                    onValueChange = onValueChange,
                    formFieldState = formFieldState,
                    isEditing = isEditing,
                    direction = NativeInputNumberStepDirection.Minus,
                )
            },
        )
    }
    // Mirrors minusButton with the positive step and addIcon.
    val addButton: @Composable () -> Unit = {
        NativeInputNumberStepButton(
            direction = NativeInputNumberStepDirection.Add,
            size = resolvedSize,
            disabled = !canStep(
                resolvedDisabled = resolvedDisabled,
                readOnly = readOnly,
                value = value,
                safeStep = safeStep,
                parse = parse,
                precision = precision,
                min = min,
                max = max,
                displayedValue = displayedValue,
                format = format,
                validator = validator,
                onValueChange = onValueChange,
                formFieldState = formFieldState,
                isEditing = isEditing,
                direction = NativeInputNumberStepDirection.Add,
            ),
            icon = addIcon,
            onClick = {
                stepBy(
                    value = value,
                    safeStep = safeStep,
                    resolvedDisabled = resolvedDisabled,
                    readOnly = readOnly,
                    validator = validator,
                    parse = parse,
                    precision = precision,
                    min = min,
                    max = max,
                    displayedValue = displayedValue,
                    format = format,
                    onValueChange = onValueChange,
                    formFieldState = formFieldState,
                    isEditing = isEditing,
                    direction = NativeInputNumberStepDirection.Add,
                )
            },
        )
    }

    NativeFormIsolatedContent {
        // The text-change handler is remembered against every input it reads, including the
        // current value it compares against, so it is rebuilt whenever any of them change.
        NativeTextField(
            value = displayedValue.value,
            onValueChange = remember(
                parse,
                precision,
                min,
                max,
                safeStep,
                validator,
                format,
                value,
                onValueChange,
                updateValueOnInput,
                formFieldState,
            ) {
                { nextValue ->
                    displayedValue.value = nextValue
                    // Marks an uncommitted draft, so the value LaunchedEffect leaves the text
                    // alone and blur commits it.
                    isEditing.value = true
                    // Live updates happen only with the built-in parser and formatting; with a
                    // custom parse, format or precision, value changes only on Enter, blur, arrow
                    // keys or steps. Derivation here runs with isInputing, so partial entries such
                    // as "3." and out-of-range numbers stay as drafts instead of being clamped.
                    // Because fixPrecision is false, extra decimals are rejected rather than
                    // rounded.
                    if (updateValueOnInput && parse == null && format == null && precision == null) {
                        deriveDisplayedValue(
                            parse = parse,
                            value = value,
                            onValueChange = onValueChange,
                            format = format,
                            precision = precision,
                            min = min,
                            max = max,
                            safeStep = safeStep,
                            validator = validator,
                            displayedValue = displayedValue,
                            step = 0.0,
                            doUpdateIfValid = true,
                            isInputing = true,
                            formFieldState = formFieldState,
                            isEditing = isEditing,
                            fixPrecision = false,
                        )
                    }
                }
            },
            modifier = modifier,
            placeholder = resolvedPlaceholder,
            type = NativeInputType.Text,
            size = resolvedSize,
            status = resolvedStatus,
            disabled = resolvedDisabled,
            readOnly = readOnly,
            round = round,
            bordered = resolvedBordered,
            clearable = resolvedClearable,
            loading = loading,
            textDecoration = if (isInvalid) TextDecoration.LineThrough else null,
            slots = NativeFieldSlots(
                prefix = if (buttonPlacement == NativeInputNumberButtonPlacement.Both && showButton) {
                    {
                        // With Both placement the minus button sits before the caller's prefix on
                        // the left, while the add button stays in the suffix.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(INPUT_NUMBER_BUTTON_SPACING),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            minusButton()
                            prefix?.invoke()
                        }
                    }
                } else {
                    // Otherwise the caller's prefix is used unchanged, or there is no prefix when
                    // it is null.
                    prefix
                },
                suffix = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(INPUT_NUMBER_BUTTON_SPACING),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The caller's suffix comes before the buttons. With Right placement both
                        // buttons follow it; with Both only add appears here, its minus being in
                        // the prefix. With any other placement, null included, only the add button
                        // is shown.
                        suffix?.invoke()
                        if (showButton) {
                            if (buttonPlacement == NativeInputNumberButtonPlacement.Right) {
                                minusButton()
                            }
                            addButton()
                        }
                    }
                },
            ),
            controller = inputController,
            onEnter = {
                commitDisplayedValue(
                    parse = parse,
                    value = value,
                    onValueChange = onValueChange,
                    format = format,
                    precision = precision,
                    min = min,
                    max = max,
                    safeStep = safeStep,
                    validator = validator,
                    displayedValue = displayedValue,
                    formFieldState = formFieldState,
                    isEditing = isEditing,
                )
                isEditing.value = false
                inputController.blur()
            },
            onFocus = {
                isFocused.value = true
                isEditing.value = false
                onFocus?.invoke()
                formFieldState.triggerFocus()
            },
            onBlur = {
                isFocused.value = false
                if (isEditing.value) {
                    commitDisplayedValue(
                        parse = parse,
                        value = value,
                        onValueChange = onValueChange,
                        format = format,
                        precision = precision,
                        min = min,
                        max = max,
                        safeStep = safeStep,
                        validator = validator,
                        displayedValue = displayedValue,
                        formFieldState = formFieldState,
                        isEditing = isEditing,
                    )
                } else {
                    updateDisplayedFromValue(
                        value = value,
                        precision = precision,
                        format = format,
                        displayedValue = displayedValue,
                    )
                }
                isEditing.value = false
                onBlur?.invoke()
                formFieldState.triggerBlur()
            },
            onClear = {
                onClear?.invoke()
                onValueChange(null)
                displayedValue.value = ""
                isEditing.value = false
                formFieldState.triggerInput()
                formFieldState.triggerChange()
            },
            onKeyDown = { key ->
                when {
                    // Commits the draft first so the step starts from what the user typed. For
                    // example, with precision set (no live update), typing "7" then pressing Up
                    // with step 1 gives 8 rather than the old value plus 1.
                    key == Key.DirectionUp && keyboard.arrowUp -> {
                        // value is the composition-time parameter and stays stale after the
                        // commit, so the wrapper records whatever the commit emits; if the commit
                        // emits nothing, the old value stands. stepBy uses it for its null check
                        // and equality test.
                        var committedValue = value
                        commitDisplayedValue(
                            parse = parse,
                            value = value,
                            onValueChange = {
                                committedValue = it
                                onValueChange(it)
                            },
                            format = format,
                            precision = precision,
                            min = min,
                            max = max,
                            safeStep = safeStep,
                            validator = validator,
                            displayedValue = displayedValue,
                            formFieldState = formFieldState,
                            isEditing = isEditing,
                        )
                        // The step itself is derived from the display text the commit just
                        // rewrote, or from the text restored from value if the commit was
                        // rejected.
                        stepBy(
                            value = committedValue,
                            safeStep = safeStep,
                            resolvedDisabled = resolvedDisabled,
                            readOnly = readOnly,
                            validator = validator,
                            parse = parse,
                            precision = precision,
                            min = min,
                            max = max,
                            displayedValue = displayedValue,
                            format = format,
                            onValueChange = onValueChange,
                            formFieldState = formFieldState,
                            isEditing = isEditing,
                            direction = NativeInputNumberStepDirection.Add,
                        )
                        // Returning true marks the key as handled.
                        true
                    }
                    // Same commit-then-step sequence as the Up branch, using the negative step.
                    key == Key.DirectionDown && keyboard.arrowDown -> {
                        var committedValue = value
                        commitDisplayedValue(
                            parse = parse,
                            value = value,
                            onValueChange = {
                                committedValue = it
                                onValueChange(it)
                            },
                            format = format,
                            precision = precision,
                            min = min,
                            max = max,
                            safeStep = safeStep,
                            validator = validator,
                            displayedValue = displayedValue,
                            formFieldState = formFieldState,
                            isEditing = isEditing,
                        )
                        stepBy(
                            value = committedValue,
                            safeStep = safeStep,
                            resolvedDisabled = resolvedDisabled,
                            readOnly = readOnly,
                            validator = validator,
                            parse = parse,
                            precision = precision,
                            min = min,
                            max = max,
                            displayedValue = displayedValue,
                            format = format,
                            onValueChange = onValueChange,
                            formFieldState = formFieldState,
                            isEditing = isEditing,
                            direction = NativeInputNumberStepDirection.Minus,
                        )
                        true
                    }
                    else -> false
                }
            },
        )
    }
}

/** Int convenience overload that delegates to the Double variant. */
@Composable
public fun NativeInputNumber(
    value: Int?,
    onValueChange: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    autofocus: Boolean = false,
    placeholder: String? = null,
    size: NativeSize? = null,
    status: NativeStatus? = null,
    disabled: Boolean? = null,
    readOnly: Boolean = false,
    bordered: Boolean? = null,
    clearable: Boolean? = null,
    loading: Boolean? = null,
    round: Boolean = false,
    min: Int? = null,
    max: Int? = null,
    step: Int = 1,
    precision: Int? = null,
    showButton: Boolean = true,
    buttonPlacement: NativeInputNumberButtonPlacement? = NativeInputNumberButtonPlacement.Right,
    keyboard: NativeInputNumberKeyboard = NativeInputNumberKeyboard(),
    updateValueOnInput: Boolean = true,
    validator: ((Int) -> Boolean)? = null,
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    controller: NativeInputController? = null,
    prefix: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null,
    addIcon: (@Composable () -> Unit)? = null,
    minusIcon: (@Composable () -> Unit)? = null,
) {
    // Converts every number to Double and back. Results are turned into Int with toInt, which
    // drops any fractional part toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2; the validator
    // sees the same truncated Int.
    NativeInputNumber(
        value = value?.toDouble(),
        onValueChange = { onValueChange(it?.toInt()) },
        modifier = modifier,
        autofocus = autofocus,
        placeholder = placeholder,
        size = size,
        status = status,
        disabled = disabled,
        readOnly = readOnly,
        bordered = bordered,
        clearable = clearable,
        loading = loading,
        round = round,
        min = min?.toDouble(),
        max = max?.toDouble(),
        step = step.toDouble(),
        precision = precision,
        showButton = showButton,
        buttonPlacement = buttonPlacement,
        keyboard = keyboard,
        updateValueOnInput = updateValueOnInput,
        validator = validator?.let { validatorFn -> { input -> validatorFn(input.toInt()) } },
        onFocus = onFocus,
        onBlur = onBlur,
        onClear = onClear,
        controller = controller,
        prefix = prefix,
        suffix = suffix,
        addIcon = addIcon,
        minusIcon = minusIcon,
    )
}

/** Parse user input into a numeric value. */
internal fun parseInputNumber(value: String): Double? {
    // Blank text means no value and yields null, while text that does not parse yields NaN, so
    // callers can tell an empty field from an invalid entry: "" gives null, "abc" gives NaN, " 4.5
    // " gives 4.5.
    if (value.trim().isEmpty()) return null
    return value.trim().toDoubleOrNull() ?: Double.NaN
}

private fun formatInputNumber(
    value: Double?,
    precision: Int?,
    format: ((Double?) -> String)?,
): String = when {
    // A custom format takes precedence over everything, including a null value.
    format != null -> format(value)
    value == null -> ""
    // Rounds from value.toString(), so it works on the short decimal text rather than the exact
    // binary value: 2.345 with precision 2 gives "2.35", and 1.0 with precision 2 gives "1.00".
    precision != null -> BigDecimal(value.toString()).setScale(precision, RoundingMode.HALF_UP).toPlainString()
    else -> value.toPlainString()
}

/**
 * Renders a text-level, non-focusable step button with an empty label. The same onClick serves
 * both a single press and the hold-repeat, which fires after INPUT_NUMBER_HOLDING_CHANGE_THRESHOLD
 * ms and then every INPUT_NUMBER_HOLDING_CHANGE_INTERVAL ms, each firing running a full stepBy.
 */
@Composable
private fun NativeInputNumberStepButton(
    direction: NativeInputNumberStepDirection,
    size: NativeSize,
    disabled: Boolean,
    icon: (@Composable () -> Unit)?,
    onClick: () -> Unit,
) {
    // The disabled override depends on the palette: dark themes use white at 0.38 opacity, light
    // themes a fixed color at full opacity.
    val palette = NativeThemeDefaults.palette
    CompositionLocalProvider(
        LocalNativeButtonDisabledContentOverride provides NativeButtonDisabledContentOverride(
            color = if (palette.isDark) Color.White else Color(0xFFC2C2C2),
            opacity = if (palette.isDark) 0.38f else 1.0f,
        ),
    ) {
        NativeButton(
            text = "",
            level = NativeButtonLevel.Text,
            size = size,
            disabled = disabled,
            focusable = false,
            keyboard = false,
            icon = {
                val iconColor = LocalNativeButtonContentColor.current
                if (icon != null) {
                    // A caller icon replaces the drawn glyph entirely and does not receive
                    // iconColor.
                    icon()
                } else {
                    // The drawn glyph takes the button's current content color, so it follows the
                    // disabled override above.
                    NativeInputNumberStepIcon(direction, iconColor)
                }
            },
            pressRepeat = NativeButtonPressRepeat(
                thresholdMillis = INPUT_NUMBER_HOLDING_CHANGE_THRESHOLD,
                intervalMillis = INPUT_NUMBER_HOLDING_CHANGE_INTERVAL,
                onRepeat = onClick,
            ),
            onClick = onClick,
        )
    }
}

@Composable
private fun NativeInputNumberStepIcon(
    direction: NativeInputNumberStepDirection,
    color: Color,
) {
    // Draws on a 512-unit grid scaled to the canvas width, with strokes from unit 112 to 400,
    // width 32 and round caps. A 24 px canvas gives lines from 5.25 to 18.75 px, 1.5 px wide.
    when (direction) {
        NativeInputNumberStepDirection.Add -> Canvas(modifier = Modifier.fillMaxSize()) {
            // Both lines are centred on width / 2, so the plus sign is centred only on a square
            // canvas.
            val center = size.width / 2f
            val start = size.width * 112f / 512f
            val end = size.width * 400f / 512f
            val strokeWidth = size.width * 32f / 512f
            drawLine(color, Offset(center, start), Offset(center, end), strokeWidth, StrokeCap.Round)
            drawLine(color, Offset(start, center), Offset(end, center), strokeWidth, StrokeCap.Round)
        }

        NativeInputNumberStepDirection.Minus -> Canvas(modifier = Modifier.fillMaxSize()) {
            // The minus line is centred vertically on height / 2, while its ends and stroke still
            // scale with width.
            val center = size.height / 2f
            val start = size.width * 112f / 512f
            val end = size.width * 400f / 512f
            val strokeWidth = size.width * 32f / 512f
            drawLine(color, Offset(start, center), Offset(end, center), strokeWidth, StrokeCap.Round)
        }
    }
}

/**
 * A non-finite or zero step falls back to 1, and a negative one is made positive: -0.5 gives 0.5,
 * NaN gives 1. Callers apply the direction sign.
 */
private fun parseInputNumberStep(step: Double): Double =
    if (!step.isFinite() || step == 0.0) 1.0 else abs(step)

/** Partially typed entries (trailing decimal point or zero, lone minus sign) that are not committed yet. */
private fun isInputNumberWipValue(value: String): Boolean =
    (value.contains('.') && (value.matches(Regex("^(-)?\\d+.*(\\.|0)$")) || value.matches(Regex("^-?\\d*$")))) ||
        value == "-" ||
        value == "-0"

/**
 * Decides only the strike-through, and never marks blank or partial text. Otherwise the text is
 * marked when it fails the parser (NaN), has more decimals than precision, lies outside min/max or
 * fails the validator, e.g. precision 1 with "2.35", or max 10 with "12".
 */
private fun isDisplayedInputNumberInvalid(
    displayedValue: String,
    parse: ((String) -> Double?)?,
    min: Double?,
    max: Double?,
    precision: Int?,
    validator: ((Double) -> Boolean)?,
): Boolean {
    if (displayedValue.isBlank() || isInputNumberWipValue(displayedValue)) {
        return false
    }
    val parser = parse ?: ::parseInputNumber
    val parsed = parser(displayedValue)
    return when {
        // A parser result of null, meaning no number, is not flagged; this also covers a custom
        // parse that returns null.
        parsed == null -> false
        // Catches the NaN produced for unparseable text as well as infinite parses.
        !parsed.isFinite() -> true
        precision != null && parsed.decimalPrecision() > precision -> true
        min != null && parsed < min -> true
        max != null && parsed > max -> true
        validator != null && !validator(parsed) -> true
        else -> false
    }
}

/**
 * Counts significant decimal digits from the plain-string form: 0.125 gives 3, 2.50 gives 1, 3.0
 * gives 0. Null and non-finite count as 0, so missing bounds never raise the precision chosen in
 * deriveDisplayedValue.
 */
private fun Double?.decimalPrecision(): Int {
    if (this == null || !this.isFinite()) return 0
    val text = toPlainString()
    val decimalPart = text.substringAfter('.', missingDelimiterValue = "")
    return decimalPart.trimEnd('0').length
}

/**
 * BigDecimal.valueOf works from Double.toString, and HALF_UP rounds halves away from zero; a
 * negative precision is treated as 0. For example, 0.30000000000000004 at precision 1 gives 0.3,
 * and -2.5 at precision 0 gives -3.0.
 */
private fun Double.roundInputNumber(precision: Int): Double =
    BigDecimal.valueOf(this)
        .setScale(precision.coerceAtLeast(0), RoundingMode.HALF_UP)
        .toDouble()

/**
 * NaN is the rejection marker returned by deriveDisplayedValue; null, meaning an empty entry, does
 * not count as invalid.
 */
private fun Double?.isInvalidInputNumber(): Boolean = this != null && this.isNaN()

/**
 * Non-finite values keep Double.toString because BigDecimal cannot represent them. Finite ones
 * lose trailing zeros and exponent notation: 1.0E10 gives "10000000000" and 2.50 gives "2.5".
 */
private fun Double.toPlainString(): String =
    if (!isFinite()) toString() else BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

/**
 * Overwrites the draft with value in its resting format, discarding any typed text.
 */
private fun updateDisplayedFromValue(
    value: Double?,
    precision: Int?,
    format: ((Double?) -> String)?,
    displayedValue: androidx.compose.runtime.MutableState<String>,
) {
    displayedValue.value = formatInputNumber(
        value = value,
        precision = precision,
        format = format,
    )
}

/**
 * When newValue equals value (null equals null too), only the text is reformatted and the draft
 * closed, with no callback and no events, so repeated commits of the same number emit nothing.
 * Otherwise the callback runs first, then the text is reformatted, then the input and change
 * triggers fire in that order.
 */
private fun updateValue(
    value: Double?,
    precision: Int?,
    format: ((Double?) -> String)?,
    onValueChange: (Double?) -> Unit,
    formFieldState: NativeFormFieldState,
    displayedValue: androidx.compose.runtime.MutableState<String>,
    isEditing: androidx.compose.runtime.MutableState<Boolean>,
    newValue: Double?,
) {
    if (newValue == value) {
        displayedValue.value = formatInputNumber(newValue, precision, format)
        isEditing.value = false
        return
    }

    onValueChange(newValue)
    displayedValue.value = formatInputNumber(newValue, precision, format)
    isEditing.value = false
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}

/**
 * Parses the displayed text, adds [step], rounds and clamps the result. Returns null when the
 * text parses to nothing and NaN when the result is rejected.
 */
private fun deriveDisplayedValue(
    parse: ((String) -> Double?)?,
    value: Double?,
    onValueChange: (Double?) -> Unit,
    format: ((Double?) -> String)?,
    precision: Int?,
    min: Double?,
    max: Double?,
    safeStep: Double,
    validator: ((Double) -> Boolean)?,
    displayedValue: androidx.compose.runtime.MutableState<String>,
    step: Double,
    doUpdateIfValid: Boolean,
    isInputing: Boolean,
    formFieldState: NativeFormFieldState,
    isEditing: androidx.compose.runtime.MutableState<Boolean>,
    fixPrecision: Boolean = true,
): Double? {
    // While typing, partial text such as "3.", "3.10" or "-" is rejected with NaN before parsing,
    // so nothing is emitted and the text stays as typed.
    if (isInputing && isInputNumberWipValue(displayedValue.value)) {
        return Double.NaN
    }

    val parser = parse ?: ::parseInputNumber
    val entryDecimal = parser(displayedValue.value)
    // For blank text, null is emitted through updateValue only when updating (with no events if
    // value was already null). Null is returned either way, and callers do not treat it as a
    // rejection.
    if (entryDecimal == null) {
        if (doUpdateIfValid) {
            updateValue(
                value = value,
                precision = precision,
                format = format,
                onValueChange = onValueChange,
                formFieldState = formFieldState,
                displayedValue = displayedValue,
                isEditing = isEditing,
                newValue = null,
            )
        }
        return null
    }
    // Covers NaN from unparseable text and infinite parses; nothing is emitted.
    if (!entryDecimal.isFinite()) {
        return Double.NaN
    }

    // With a fixed precision, extra decimals are rejected when fixPrecision is false (typing, dry
    // runs) and rounded away when it is true (commit, stepBy). Precision 2 with "1.239" gives NaN
    // while typing but 1.24 on commit.
    val nextPrecision = if (precision != null) {
        if (precision < entryDecimal.decimalPrecision() && !fixPrecision) {
            return Double.NaN
        }
        precision
    } else {
        // Without a precision, rounding keeps as many decimals as the most precise of min, max,
        // step and the entry, e.g. step 0.1 with "2" gives 1.
        maxOf(
            min.decimalPrecision(),
            max.decimalPrecision(),
            safeStep.decimalPrecision(),
            entryDecimal.decimalPrecision(),
        )
    }

    // Rounding cancels binary drift: 0.2 + 0.1 is 0.30000000000000004, which rounds to 0.3 at
    // precision 1. Commits and typing pass step 0, so for them this only rounds.
    var newValue = (entryDecimal + step).roundInputNumber(nextPrecision)
    if (!newValue.isFinite()) {
        return Double.NaN
    }

    // Out-of-range results are rejected for dry runs and typing but clamped on commit. With max
    // 10, typing "15" stays a draft and then commits as 10 on blur. Because stepBy dry-runs
    // through canStep first, a step past max is blocked rather than clamped.
    if (max != null && newValue > max) {
        if (!doUpdateIfValid || isInputing) {
            return Double.NaN
        }
        newValue = max
    }
    // Min is checked after max, so when min exceeds max a clamped result ends at min: min 5, max 3
    // and "4" commit as 5.
    if (min != null && newValue < min) {
        if (!doUpdateIfValid || isInputing) {
            return Double.NaN
        }
        newValue = min
    }

    // The validator sees the rounded, clamped value. A rejection returns NaN even on commit, and
    // commitDisplayedValue then restores the text from value.
    if (validator != null && !validator(newValue)) {
        return Double.NaN
    }

    // Only commits, steps and live typing emit here; dry runs just report the result.
    if (doUpdateIfValid) {
        updateValue(
            value = value,
            precision = precision,
            format = format,
            onValueChange = onValueChange,
            formFieldState = formFieldState,
            displayedValue = displayedValue,
            isEditing = isEditing,
            newValue = newValue,
        )
    }
    return newValue
}

/**
 * Supplies the value a step press jumps to when value is null, instead of adding the step.
 */
private fun createValidValue(
    validator: ((Double) -> Boolean)?,
    min: Double?,
    max: Double?,
): Double? {
    // With a validator, no starting value is produced and null is returned.
    if (validator != null) {
        return null
    }
    // Starts at 0, raised to min when min is positive, and lowered to max when max is
    // negative. Examples: min 3 gives 3, min -5 gives 0, max -2 gives -2, max 10 gives 0.
    val start = if (min != null) kotlin.math.max(0.0, min) else 0.0
    return if (max != null) kotlin.math.min(start, max) else start
}

/**
 * Dry-runs the step on the display text without emitting. Disabled or read-only fields, and fields
 * with a validator but no value, cannot step; otherwise stepping is allowed unless the derivation
 * returns NaN. Blank text yields null, which still allows a step. Because fixPrecision is false,
 * text with more decimals than precision blocks both directions. Runs during composition for each
 * button, so parse and validator are called on every recomposition.
 */
private fun canStep(
    resolvedDisabled: Boolean,
    readOnly: Boolean,
    value: Double?,
    safeStep: Double,
    parse: ((String) -> Double?)?,
    precision: Int?,
    min: Double?,
    max: Double?,
    displayedValue: androidx.compose.runtime.MutableState<String>,
    format: ((Double?) -> String)?,
    validator: ((Double) -> Boolean)?,
    onValueChange: (Double?) -> Unit,
    formFieldState: NativeFormFieldState,
    isEditing: androidx.compose.runtime.MutableState<Boolean>,
    direction: NativeInputNumberStepDirection,
): Boolean {
    if (resolvedDisabled || readOnly) {
        return false
    }
    if (validator != null && value == null) {
        return false
    }
    return !deriveDisplayedValue(
        parse = parse,
        value = value,
        onValueChange = onValueChange,
        format = format,
        precision = precision,
        min = min,
        max = max,
        safeStep = safeStep,
        validator = validator,
        displayedValue = displayedValue,
        step = if (direction == NativeInputNumberStepDirection.Add) safeStep else -safeStep,
        doUpdateIfValid = false,
        isInputing = false,
        formFieldState = formFieldState,
        isEditing = isEditing,
        fixPrecision = false,
    ).isInvalidInputNumber()
}

/**
 * Repeats the canStep check, which the arrow-key path reaches without any button check.
 */
private fun stepBy(
    value: Double?,
    safeStep: Double,
    resolvedDisabled: Boolean,
    readOnly: Boolean,
    validator: ((Double) -> Boolean)?,
    parse: ((String) -> Double?)?,
    precision: Int?,
    min: Double?,
    max: Double?,
    displayedValue: androidx.compose.runtime.MutableState<String>,
    format: ((Double?) -> String)?,
    onValueChange: (Double?) -> Unit,
    formFieldState: NativeFormFieldState,
    isEditing: androidx.compose.runtime.MutableState<Boolean>,
    direction: NativeInputNumberStepDirection,
) {
    if (!canStep(
            resolvedDisabled = resolvedDisabled,
            readOnly = readOnly,
            value = value,
            safeStep = safeStep,
            parse = parse,
            precision = precision,
            min = min,
            max = max,
            displayedValue = displayedValue,
            format = format,
            validator = validator,
            onValueChange = onValueChange,
            formFieldState = formFieldState,
            isEditing = isEditing,
            direction = direction,
        )
    ) {
        return
    }
    // A null value does not step: both buttons jump to createValidValue (e.g. min 3 gives 3), and
    // the text is reformatted from it.
    if (value == null) {
        updateValue(
            value = value,
            precision = precision,
            format = format,
            onValueChange = onValueChange,
            formFieldState = formFieldState,
            displayedValue = displayedValue,
            isEditing = isEditing,
            newValue = createValidValue(
                validator = validator,
                min = min,
                max = max,
            ),
        )
        return
    }
    // Steps from the parsed display text rather than from value, rounding with fixPrecision true
    // and clamping to min or max. For example, text "0.2" with step 0.1 and Add gives 0.3.
    deriveDisplayedValue(
        parse = parse,
        value = value,
        onValueChange = onValueChange,
        format = format,
        precision = precision,
        min = min,
        max = max,
        safeStep = safeStep,
        validator = validator,
        displayedValue = displayedValue,
        step = if (direction == NativeInputNumberStepDirection.Add) safeStep else -safeStep,
        doUpdateIfValid = true,
        isInputing = false,
        formFieldState = formFieldState,
        isEditing = isEditing,
    )
}

/**
 * Commits the draft unchanged in size (step 0): it rounds extra decimals to precision, clamps to
 * min/max and emits through updateValue, so "3." commits as 3 and blank text commits null. If the
 * result is rejected, the text reverts to value's formatted form; "abc" on blur shows the previous
 * number again.
 */
private fun commitDisplayedValue(
    parse: ((String) -> Double?)?,
    value: Double?,
    onValueChange: (Double?) -> Unit,
    format: ((Double?) -> String)?,
    precision: Int?,
    min: Double?,
    max: Double?,
    safeStep: Double,
    validator: ((Double) -> Boolean)?,
    displayedValue: androidx.compose.runtime.MutableState<String>,
    formFieldState: NativeFormFieldState,
    isEditing: androidx.compose.runtime.MutableState<Boolean>,
) {
    val newValue = deriveDisplayedValue(
        parse = parse,
        value = value,
        onValueChange = onValueChange,
        format = format,
        precision = precision,
        min = min,
        max = max,
        safeStep = safeStep,
        validator = validator,
        displayedValue = displayedValue,
        step = 0.0,
        doUpdateIfValid = true,
        isInputing = false,
        formFieldState = formFieldState,
        isEditing = isEditing,
        fixPrecision = true,
    )
    if (newValue.isInvalidInputNumber()) {
        updateDisplayedFromValue(
            value = value,
            precision = precision,
            format = format,
            displayedValue = displayedValue,
        )
    }
}

/**
 * Gap between the step buttons and the caller's prefix or suffix inside each slot row.
 */
private val INPUT_NUMBER_BUTTON_SPACING = 6.dp
/**
 * Milliseconds a step button must be held before repeating starts.
 */
private const val INPUT_NUMBER_HOLDING_CHANGE_THRESHOLD = 800L
/**
 * Milliseconds between repeated steps while the button stays held.
 */
private const val INPUT_NUMBER_HOLDING_CHANGE_INTERVAL = 100L
