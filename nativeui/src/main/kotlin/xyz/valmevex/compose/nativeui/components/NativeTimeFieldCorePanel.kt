/*
 * Two composables make up a time field: a text input and the popup time panel. nativeTimeFieldCore
 * renders a NativeTextField and turns its text edits, focus, blur and clear events into calls on
 * onTextValueChange, onTextFocusLost, onValueChange and the form item's validation.
 * nativeTimeFieldCorePanel renders NativeTimePanel and sends its clear and confirm actions to
 * onClearClicked and onConfirmClicked. Both share the caller's text state, and the panel also
 * shares memorizedValue and internalShow, so these holders carry typed text, the remembered value
 * and popup visibility between the two.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

// Popup content of the time field: the time panel with its dismiss and confirm handlers.
@Composable
internal fun nativeTimeFieldCorePanel(
    value: NativeTimeValue?,
    onValueChange: (NativeTimeValue?) -> Unit,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    text: MutableState<String>,
    format: String,
    localeTag: String,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    formItemState: NativeFormItemState?,
    inputController: NativeInputController,
    onConfirm: ((NativeTimeValue) -> Unit)?,
    actions: List<NativeTimePickerAction>?,
    use12Hours: Boolean,
    showHour: Boolean,
    showMinute: Boolean,
    showSecond: Boolean,
    memorizedValue: MutableState<NativeTimeValue?>,
    internalShow: MutableState<Boolean>,
) {
    // Passed to the panel as its clear handler; remember rebuilds the lambda whenever any key
    // changes, so onClearClicked gets the current value, unit specs, format, locale and visibility
    // callbacks, along with the caller's text, memorizedValue and internalShow holders.
    val onDismiss = remember(
        onValueChange,
        value,
        hours,
        minutes,
        seconds,
        disabledTime,
        text,
        format,
        localeTag,
        show,
        onUpdateShow,
        formItemState,
        inputController,
    ) {
        {
            onClearClicked(
                onValueChange,
                inputController,
                value,
                hours,
                minutes,
                seconds,
                disabledTime,
                format,
                localeTag,
                show,
                onUpdateShow,
                formItemState,
                memorizedValue,
                text,
                internalShow,
            )
        }
    }
    // Built like onDismiss but with onConfirm as an extra key, so the confirm action also gets the
    // latest confirm callback when it calls onConfirmClicked.
    val onOk = remember(
        onConfirm,
        value,
        hours,
        minutes,
        seconds,
        disabledTime,
        onValueChange,
        text,
        format,
        localeTag,
        show,
        onUpdateShow,
        formItemState,
        inputController,
    ) {
        {
            onConfirmClicked(
                onConfirm,
                value,
                inputController,
                hours,
                minutes,
                seconds,
                disabledTime,
                onValueChange,
                format,
                localeTag,
                show,
                onUpdateShow,
                formItemState,
                memorizedValue,
                text,
                internalShow,
            )
        }
    }
    // The panel gets the raw onValueChange, so its own edits skip the clear and confirm handlers;
    // only clearing and confirming go through the lambdas above.
    NativeTimePanel(
        value = value,
        onValueChange = onValueChange,
        onClear = onDismiss,
        onConfirm = onOk,
        actions = actions,
        disabledTime = disabledTime,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        use12Hours = use12Hours,
        showHour = showHour,
        showMinute = showMinute,
        showSecond = showSecond,
    )
}

/**
 * Text input half of the time field; it never opens the popup itself and only reads expanded to
 * pass it on to blur handling.
 */
@Composable
internal fun nativeTimeFieldCore(
    isDisplayedInvalid: Boolean,
    showIcon: Boolean,
    clearable: Boolean,
    text: MutableState<String>,
    onValueChange: (NativeTimeValue?) -> Unit,
    format: String,
    localeTag: String,
    placeholder: String,
    size: NativeSize,
    status: NativeStatus?,
    disabled: Boolean,
    inputReadonly: Boolean,
    bordered: Boolean,
    onFocus: (() -> Unit)?,
    formItemState: NativeFormItemState?,
    expanded: Boolean,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
    value: NativeTimeValue?,
    onBlur: (() -> Unit)?,
    onClear: (() -> Unit)?,
    inputController: NativeInputController?,
    icon: (@Composable () -> Unit)?,
) {
    val currentText = getText(text)

    // Strikes the text through while the shown value counts as invalid; null means the field gets
    // no decoration.
    val decorationPlain = if (isDisplayedInvalid) TextDecoration.LineThrough else null

    // The icon sits on only one side: showIcon true and clearable false puts it in the prefix,
    // showIcon true and clearable true puts it in the suffix, and showIcon false leaves both slots
    // null.
    val prefixInline = if (showIcon && !clearable) {
        @Composable { TimeFieldLeadingIcon(disabled, icon) }
    } else {
        null
    }

    val suffixInline = if (showIcon && clearable) {
        @Composable { TimeFieldTrailingIcon(disabled, icon) }
    } else {
        null
    }

    val fieldSlots = NativeFieldSlots(
        prefix = prefixInline,
        suffix = suffixInline,
    )

    // Each keystroke hands the new string to onTextValueChange with the current format and locale,
    // so turning text into a value stays in that one function.
    val tfOnValueChange: (String) -> Unit = remember(text, onValueChange, format, localeTag) {
        { next -> onTextValueChange(text, onValueChange, format, localeTag, next) }
    }

    // Runs the caller's onFocus first, then asks the form item to validate with the "focus"
    // trigger; either step is skipped when its receiver is null.
    val wrappedOnFocus: () -> Unit = remember(onFocus, formItemState) {
        {
            onFocus?.invoke()
            formItemState?.requestValidation?.invoke("focus")
        }
    }

    // Because expanded is a key, the blur lambda is rebuilt each time the popup opens or closes,
    // so the handler always receives the current expanded state.
    val tfOnBlur: (() -> Unit)? = remember(
        expanded,
        text,
        format,
        localeTag,
        onValueChange,
        hours,
        minutes,
        seconds,
        disabledTime,
        value,
        onBlur,
        formItemState,
    ) {
        { onTextFocusLost(text, expanded, format, localeTag, onValueChange, hours, minutes, seconds, disabledTime, value, onBlur, formItemState) }
    }

    // Clearing always sets the value to null before the optional onClear callback runs.
    val tfOnClear: (() -> Unit)? = remember(onValueChange, onClear) {
        {
            onValueChange(null)
            onClear?.invoke()
        }
    }

    // The controller may be null here, while the panel function requires a non-null one.
    NativeTextField(
        value = currentText,
        onValueChange = tfOnValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = placeholder,
        size = size,
        status = status,
        disabled = disabled,
        readOnly = inputReadonly,
        bordered = bordered,
        clearable = clearable,
        textDecoration = decorationPlain,
        onFocus = wrappedOnFocus,
        onBlur = tfOnBlur,
        onClear = tfOnClear,
        slots = fieldSlots,
        controller = inputController,
    )
}
