/*
 * Wraps NativeTimeFieldCore so callers can work with a Long timestamp and, optionally, a formatted
 * string instead of NativeTimeValue. The composable resolves size, disabled and status from the
 * form-field state and decides whether the picker is controlled. In controlled mode it rebuilds
 * the value from the arguments on every composition; otherwise it keeps its own remembered state.
 * Edits and confirmations pass through two private helpers, which turn the picked time into a
 * timestamp, format it, and call back the caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * The field always displays with format, while valueFormat, falling back to format, is used both
 * to parse incoming formatted strings and to produce outgoing ones.
 */
@Composable
fun NativeTimePicker(
    value: Long? = null,
    onUpdateValue: ((value: Long?, formattedValue: String?) -> Unit)? = null,
    modifier: Modifier = Modifier,
    defaultValue: Long? = null,
    formattedValue: String? = null,
    onUpdateFormattedValue: ((formattedValue: String?, timestamp: Long?) -> Unit)? = null,
    defaultFormattedValue: String? = null,
    controlled: Boolean = false,
    clearable: Boolean = false,
    disabled: Boolean? = null,
    placement: NativeTimePickerPlacement? = NativeTimePickerPlacement.BottomStart,
    size: NativeSize? = null,
    status: NativeStatus? = null,
    bordered: Boolean = true,
    placeholder: String? = null,
    format: String? = "HH:mm:ss",
    valueFormat: String? = null,
    actions: List<NativeTimePickerAction>? = listOf(NativeTimePickerAction.Now, NativeTimePickerAction.Confirm),
    isHourDisabled: ((hour: Int) -> Boolean)? = null,
    isMinuteDisabled: ((minute: Int, hour: Int?) -> Boolean)? = null,
    isSecondDisabled: ((second: Int, minute: Int?, hour: Int?) -> Boolean)? = null,
    inputReadonly: Boolean = false,
    show: Boolean? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onConfirm: ((value: Long?, formattedValue: String?) -> Unit)? = null,
    onFocus: (() -> Unit)? = null,
    onBlur: (() -> Unit)? = null,
    timeZone: String? = null,
    showIcon: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
    hours: NativeTimePickerUnitSpec? = null,
    minutes: NativeTimePickerUnitSpec? = null,
    seconds: NativeTimePickerUnitSpec? = null,
    use12Hours: Boolean = false,
    controller: NativeTimePickerController? = null
) {
    val nativeLocale = NativeThemeDefaults.locale
    val localeTag = nativeLocale.date.localeTag
    // The resolved size, disabled and status below come from this state object rather than
    // straight from the raw parameters.
    val formFieldState = rememberNativeFormFieldState(size, disabled, status)

    // Resolve overrides
    val resolvedDisabled = formFieldState.disabled
    val resolvedSize = formFieldState.size
    val resolvedStatus = formFieldState.status
    // For example, valueFormat null and format "HH:mm" gives "HH:mm" for parsing and emitting. If
    // both are null, the parse lambdas return null and no formatted string is produced.
    val resolvedValueFormat = valueFormat ?: format

    // Value state
    val isControlled = nativeTimePickerIsControlled(
        value = value,
        formattedValue = formattedValue,
        controlled = controlled
    )
    // remember has no keys, so defaultValue and defaultFormattedValue are read only on first
    // composition. Changing them later does not reset the picker.
    val uncontrolledValue = remember {
        mutableStateOf(
            nativeTimePickerResolveValue(defaultValue, defaultFormattedValue) { formatted ->
                resolvedValueFormat?.let { nativeParseTimestamp(formatted, it, timeZone, null, localeTag) }
            }
        )
    }
    // The controlled value is recomputed from the arguments each composition. If a parent ignores
    // onUpdateValue, the shown time therefore stays where the parent holds it.
    val mergedValue = if (isControlled) {
        nativeTimePickerResolveValue(value, formattedValue) { formatted ->
            resolvedValueFormat?.let { nativeParseTimestamp(formatted, it, timeZone, null, localeTag) }
        }
    } else {
        uncontrolledValue.value
    }

    // Disabled time callbacks
    val resolvedDisabledTime = remember(isHourDisabled, isMinuteDisabled, isSecondDisabled) {
        // Predicates that are not supplied are replaced by ones that disable nothing. Because the
        // lambdas are the remember keys, passing new lambda instances on each recomposition
        // rebuilds this object each time.
        NativeDatePickerDisabledTime(
            isHourDisabled = isHourDisabled ?: { false },
            isMinuteDisabled = isMinuteDisabled ?: { _, _ -> false },
            isSecondDisabled = isSecondDisabled ?: { _, _, _ -> false }
        )
    }

    // Convert timestamp to NativeTimeValue
    val timeValue = nativeTimeFromTimestamp(mergedValue, timeZone)

    // Internal onValueChanged handler
    val handleValueChanged: (NativeTimeValue?) -> Unit = { newTimeValue ->
        nativeTimeValueChanged(
            timeZone = timeZone,
            mergedValue = mergedValue,
            resolvedValueFormat = resolvedValueFormat,
            localeTag = localeTag,
            onUpdateValue = onUpdateValue,
            onUpdateFormattedValue = onUpdateFormattedValue,
            isControlled = isControlled,
            uncontrolledValue = uncontrolledValue,
            value = newTimeValue
        )
    }

    // Resolve placeholder
    val resolvedPlaceholder = placeholder ?: nativeLocale.timePickerPlaceholderText

    // Clear handler
    val handleClear: () -> Unit = {
        onClear?.invoke()
    }

    // Confirm handler
    val handleConfirm: (NativeTimeValue) -> Unit = { confirmedTimeValue ->
        nativeTimeConfirmed(
            timeZone = timeZone,
            mergedValue = mergedValue,
            onConfirm = onConfirm,
            resolvedValueFormat = resolvedValueFormat,
            localeTag = localeTag,
            value = confirmedTimeValue
        )
    }

    // A null format falls back to "HH:mm:ss" here, independently of resolvedValueFormat.
    NativeTimeFieldCore(
        value = timeValue,
        onValueChange = handleValueChanged,
        modifier = modifier,
        placeholder = resolvedPlaceholder,
        format = format ?: "HH:mm:ss",
        size = resolvedSize,
        status = resolvedStatus,
        bordered = bordered,
        clearable = clearable,
        disabled = resolvedDisabled,
        placement = placement,
        inputReadonly = inputReadonly,
        actions = actions,
        disabledTime = resolvedDisabledTime,
        show = show,
        onUpdateShow = onUpdateShow,
        onClear = handleClear,
        onConfirm = handleConfirm,
        onFocus = onFocus,
        onBlur = onBlur,
        showIcon = showIcon,
        icon = icon,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        use12Hours = use12Hours,
        controller = controller
    )
}

// Reports a changed time through onUpdateValue/onUpdateFormattedValue and updates the uncontrolled state
private fun nativeTimeValueChanged(
    timeZone: String?,
    mergedValue: Long?,
    resolvedValueFormat: String?,
    localeTag: String,
    onUpdateValue: ((value: Long?, formattedValue: String?) -> Unit)?,
    onUpdateFormattedValue: ((formattedValue: String?, timestamp: Long?) -> Unit)?,
    isControlled: Boolean,
    uncontrolledValue: MutableState<Long?>,
    value: NativeTimeValue?
) {
    // The current merged value is passed along with the picked time when computing the new
    // timestamp.
    val newTimestamp = nativeTimeTimestampFromValue(value, timeZone, mergedValue)
    // Callbacks fire only when the timestamp actually differs. Picking a time that maps to the
    // current value does nothing.
    if (mergedValue != newTimestamp) {
        // The string is formatted from the NativeTimeValue, not from the timestamp.
        val formatted = if (resolvedValueFormat != null) {
            nativeFormatTimeValue(value, resolvedValueFormat, localeTag)
        } else {
            null
        }

        // Both callbacks receive the same timestamp and string, in swapped argument order.
        onUpdateValue?.invoke(newTimestamp, formatted)
        onUpdateFormattedValue?.invoke(formatted, newTimestamp)

        // The local state is written only when the picker is uncontrolled.
        if (!isControlled) {
            // In controlled mode nothing local changes, so the new time appears only once the
            // parent passes it back in.
            uncontrolledValue.value = newTimestamp
        }
    }
}

// Reports a confirmed time through onConfirm
private fun nativeTimeConfirmed(
    timeZone: String?,
    mergedValue: Long?,
    onConfirm: ((value: Long?, formattedValue: String?) -> Unit)?,
    resolvedValueFormat: String?,
    localeTag: String,
    value: NativeTimeValue
) {
    // Unlike a value change, confirmation does not compare with the current value. It reports even
    // when the confirmed time equals mergedValue.
    val newTimestamp = nativeTimeTimestampFromValue(value, timeZone, mergedValue)
    val formatted = if (resolvedValueFormat != null) {
        nativeFormatTimeValue(value, resolvedValueFormat, localeTag)
    } else {
        null
    }

    // Only onConfirm is invoked here. No stored value is written, so any value change must reach
    // the caller through handleValueChanged.
    onConfirm?.invoke(newTimestamp, formatted)
}
