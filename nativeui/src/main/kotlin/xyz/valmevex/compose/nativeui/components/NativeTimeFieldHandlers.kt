/*
 * Event handlers for a native time field, each turning one user or lifecycle event into updates of
 * shared state the caller owns: the displayed text, a memorized value and an internal show flag,
 * all passed in as MutableState. Most handlers do their own small step first, then delegate to
 * updateTimeFieldShow with showPanel true to open the panel or false to close it. Text handlers
 * parse and format through nativeParseTimeValue and nativeFormatTimeValue with the given format
 * and localeTag. Layout and effect helpers record the field's window bounds and bind controller
 * actions for the lifetime of a DisposableEffect.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntRect

// Callbacks and composables that wire the native time field to its controller, its text
// and its popup state.

internal fun onValueUpdated(
    value: NativeTimeValue?,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    format: String,
    localeTag: String,
    text: MutableState<String>,
    onValueChange: (NativeTimeValue?) -> Unit,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    memorizedValue: MutableState<NativeTimeValue?>,
    internalShow: MutableState<Boolean>,
) {
    // Text is rewritten only when the new value passes the unit specs and disabledTime check;
    // otherwise the field keeps whatever text it showed. orEmpty turns a null format result into
    // an empty string.
    if (!nativeIsInvalidTimeValue(value, hours, minutes, seconds, disabledTime)) {
        setText(text, nativeFormatTimeValue(value, format, localeTag).orEmpty())
    }
    // showPanel = false, so a value update always goes through the closing path.
    updateTimeFieldShow(
        value = value,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        disabledTime = disabledTime,
        onValueChange = onValueChange,
        format = format,
        localeTag = localeTag,
        show = show,
        onUpdateShow = onUpdateShow,
        formItemState = formItemState,
        memorizedValue = memorizedValue,
        text = text,
        internalShow = internalShow,
        showPanel = false,
    )
}

internal fun onValueCommitted(
    value: NativeTimeValue?,
    memorizedValue: MutableState<NativeTimeValue?>,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    onValueChange: (NativeTimeValue?) -> Unit,
    format: String,
    localeTag: String,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    text: MutableState<String>,
    internalShow: MutableState<Boolean>,
) {
    // The value is memorized before the call below, so updateTimeFieldShow already sees it in
    // memorizedValue when opening with showPanel = true.
    setMemorizedValue(memorizedValue, value)
    updateTimeFieldShow(
        value = value,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        disabledTime = disabledTime,
        onValueChange = onValueChange,
        format = format,
        localeTag = localeTag,
        show = show,
        onUpdateShow = onUpdateShow,
        formItemState = formItemState,
        memorizedValue = memorizedValue,
        text = text,
        internalShow = internalShow,
        showPanel = true,
    )
}

internal fun onClearClicked(
    onValueChange: (NativeTimeValue?) -> Unit,
    inputController: NativeInputController,
    value: NativeTimeValue?,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    format: String,
    localeTag: String,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    memorizedValue: MutableState<NativeTimeValue?>,
    text: MutableState<String>,
    internalShow: MutableState<Boolean>,
) {
    // The caller learns of the clear first. The value passed below is still this function's
    // argument from before the clear, not null.
    onValueChange(null)
    updateTimeFieldShow(
        value = value,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        disabledTime = disabledTime,
        onValueChange = onValueChange,
        format = format,
        localeTag = localeTag,
        show = show,
        onUpdateShow = onUpdateShow,
        formItemState = formItemState,
        memorizedValue = memorizedValue,
        text = text,
        internalShow = internalShow,
        showPanel = false,
    )
    // Focus goes back to the text input after the panel is closed.
    inputController.focus()
}

internal fun onConfirmClicked(
    onConfirm: ((NativeTimeValue) -> Unit)?,
    value: NativeTimeValue?,
    inputController: NativeInputController,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    onValueChange: (NativeTimeValue?) -> Unit,
    format: String,
    localeTag: String,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    memorizedValue: MutableState<NativeTimeValue?>,
    text: MutableState<String>,
    internalShow: MutableState<Boolean>,
) {
    // onConfirm fires only when both the value and the callback are non-null; a null value still
    // closes the panel without confirming.
    value?.let { onConfirm?.invoke(it) }
    updateTimeFieldShow(
        value = value,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        disabledTime = disabledTime,
        onValueChange = onValueChange,
        format = format,
        localeTag = localeTag,
        show = show,
        onUpdateShow = onUpdateShow,
        formItemState = formItemState,
        memorizedValue = memorizedValue,
        text = text,
        internalShow = internalShow,
        showPanel = false,
    )
    inputController.focus()
}

internal fun onPointerPressed(
    disabled: Boolean,
    expanded: Boolean,
    value: NativeTimeValue?,
    memorizedValue: MutableState<NativeTimeValue?>,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    onValueChange: (NativeTimeValue?) -> Unit,
    format: String,
    localeTag: String,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    text: MutableState<String>,
    internalShow: MutableState<Boolean>,
) {
    // A press opens the panel only when the field is enabled and not already expanded, so pressing
    // an open panel neither re-memorizes nor reopens.
    if (!disabled && !expanded) {
        setMemorizedValue(memorizedValue, value)
        updateTimeFieldShow(
            value = value,
            hours = hours,
            minutes = minutes,
            seconds = seconds,
            disabledTime = disabledTime,
            onValueChange = onValueChange,
            format = format,
            localeTag = localeTag,
            show = show,
            onUpdateShow = onUpdateShow,
            formItemState = formItemState,
            memorizedValue = memorizedValue,
            text = text,
            internalShow = internalShow,
            showPanel = true,
        )
    }
}

internal fun onTextFocusLost(
    text: MutableState<String>,
    expanded: Boolean,
    format: String,
    localeTag: String,
    onValueChange: (NativeTimeValue?) -> Unit,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    value: NativeTimeValue?,
    onBlur: (() -> Unit)?,
    formItemState: NativeFormItemState?,
) {
    // While expanded, the typed text is not parsed or reset; only onBlur and validation below
    // still run.
    if (!expanded) {
        val parsed = nativeParseTimeValue(text.value, format, localeTag)
        // Order matters: blank text clears the value even though parsing it fails. A parsed value
        // that nativeIsInvalidTimeValue rejects, or text that does not parse, reports nothing, so
        // the previous value stays.
        when {
            text.value.isBlank() -> onValueChange(null)
            parsed != null && !nativeIsInvalidTimeValue(parsed, hours, minutes, seconds, disabledTime) -> onValueChange(parsed)
        }
        // Text is rebuilt from the value argument, which is the value from before any change
        // reported just above, discarding unparsable input.
        setText(text, nativeFormatTimeValue(value, format, localeTag).orEmpty())
    }
    onBlur?.invoke()
    // Validation runs after onBlur, with the trigger name "blur", whether or not the panel is
    // expanded.
    formItemState?.requestValidation?.invoke("blur")
}

internal fun onTextValueChange(
    text: MutableState<String>,
    onValueChange: (NativeTimeValue?) -> Unit,
    format: String,
    localeTag: String,
    next: String,
) {
    // Raw text is stored on every keystroke, even when it does not parse.
    setText(text, next)
    when {
        // Only a fully empty string clears; whitespace-only text goes to the parser. A null parse
        // result reports nothing, so partial input such as a half-typed time leaves the current
        // value unchanged.
        next.isEmpty() -> onValueChange(null)
        else -> nativeParseTimeValue(next, format, localeTag)?.let(onValueChange)
    }
}

internal fun updateAnchorBounds(anchorBounds: MutableState<IntRect?>, coordinates: LayoutCoordinates) {
    // If reading the window position throws, the function returns and the earlier bounds stay in
    // place.
    val start = runCatching { coordinates.positionInWindow() }.getOrNull() ?: return
    // Position floats are truncated with toInt and the integer size is added. Example: position
    // (10.7, 20.2) with size 100x40 gives left 10, top 20, right 110, bottom 60.
    setAnchorBounds(
        anchorBounds,
        IntRect(
            left = start.x.toInt(),
            top = start.y.toInt(),
            right = start.x.toInt() + coordinates.size.width,
            bottom = start.y.toInt() + coordinates.size.height,
        ),
    )
}

internal fun onInputBlur(
    inputController: NativeInputController,
    value: NativeTimeValue?,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    onValueChange: (NativeTimeValue?) -> Unit,
    format: String,
    localeTag: String,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    memorizedValue: MutableState<NativeTimeValue?>,
    text: MutableState<String>,
    internalShow: MutableState<Boolean>,
) {
    // The panel is closed before the controller blurs the input.
    updateTimeFieldShow(
        value = value,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        disabledTime = disabledTime,
        onValueChange = onValueChange,
        format = format,
        localeTag = localeTag,
        show = show,
        onUpdateShow = onUpdateShow,
        formItemState = formItemState,
        memorizedValue = memorizedValue,
        text = text,
        internalShow = internalShow,
        showPanel = false,
    )
    inputController.blur()
}

@Composable
internal fun TimeFieldLeadingIcon(disabled: Boolean, icon: (@Composable () -> Unit)?) {
    // Renders exactly like the trailing icon; only where the caller places it differs.
    NativeTimePickerInputIcon(disabled, icon)
}

@Composable
internal fun TimeFieldTrailingIcon(disabled: Boolean, icon: (@Composable () -> Unit)?) {
    NativeTimePickerInputIcon(disabled, icon)
}

/**
 * The actions are installed when the effect starts and the same instance is uninstalled on
 * dispose. A null controller makes both steps no-ops; which keys restart the effect is up to the
 * caller.
 */
internal fun DisposableEffectScope.bindNativeTimePickerController(controller: NativeTimePickerController?, controllerActions: NativeTimePickerControllerActions): DisposableEffectResult {
    controller?.let {
        it.install(controllerActions)
    }
    return onDispose {
        controller?.uninstall(controllerActions)
    }
}
