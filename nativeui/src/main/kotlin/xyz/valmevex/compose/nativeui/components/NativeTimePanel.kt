/*
 * Every change the panel makes goes out through onValueChange as a whole new NativeTimeValue, and
 * the panel keeps no time of its own. Column picks, AM/PM switches and the Now button all build
 * that value, and any part the current value lacks comes from nativeCurrentTimeValue(). Only the
 * item lists and the select callbacks are remembered, keyed on value and the specs that shape
 * them. The number of visible columns is counted first, because both the panel width and each
 * column width depend on it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Time panel: works out which parts of the value are invalid, builds the column item lists,
// and lays out the hour, minute, second and AM/PM columns with their action buttons.
@Composable
internal fun NativeTimePanel(
    value: NativeTimeValue?, onValueChange: (NativeTimeValue) -> Unit, onClear: (() -> Unit)?,
    onConfirm: (() -> Unit)?, actions: List<NativeTimePickerAction>?, disabledTime: NativeDatePickerDisabledTime?,
    hours: NativeTimePickerUnitSpec?, minutes: NativeTimePickerUnitSpec?, seconds: NativeTimePickerUnitSpec?,
    use12Hours: Boolean, showHour: Boolean, showMinute: Boolean, showSecond: Boolean,
) {
    val palette = NativeThemeDefaults.palette
    val semantic = NativeThemeDefaults.semantic
    val metrics = NativeThemeDefaults.metrics
    val locale = NativeThemeDefaults.locale

    val panelShape = RoundedCornerShape(metrics.radiusSmall)
    // Hours 0..11 map to "am" and 12..23 to "pm", so 0 gives "am" and 12 gives "pm". With no
    // value, the current clock decides. This result filters the 12-hour hour list and also serves
    // as the AM/PM selection.
    val resolvedAmPm = value?.let { if (it.hour < 12) "am" else "pm" }
        ?: if (nativeCurrentTimeValue().hour < 12) "am" else "pm"
    // A part counts as invalid only when a value exists and that part is either off its spec's
    // step or rejected by its disabledTime callback. A missing callback counts as not disabled.
    // The minute and second checks also pass the larger units to their callbacks.
    val hourInvalid = value != null && (!nativeTimeInStep(value.hour, hours) || disabledTime?.isHourDisabled?.invoke(value.hour) == true)
    val minuteInvalid = value != null && (!nativeTimeInStep(value.minute, minutes) || disabledTime?.isMinuteDisabled?.invoke(value.minute, value.hour) == true)
    val secondInvalid = value != null && (!nativeTimeInStep(value.second, seconds) || disabledTime?.isSecondDisabled?.invoke(value.second, value.minute, value.hour) == true)
    // This disables the Confirm button; it does not block a selection.
    val invalid = hourInvalid || minuteInvalid || secondInvalid
    // resolvedAmPm is a key so that, in 12-hour mode, the hour list is rebuilt when the half of
    // the day flips. In 24-hour mode amPm is null, and the hours are built from 0..23 and the spec
    // alone.
    val hourItems = remember(value, hours, disabledTime, use12Hours, resolvedAmPm) {
        nativeBuildTimeUnits(
            defaultValues = 0..23,
            spec = hours,
            amPm = if (use12Hours) resolvedAmPm else null,
        ).map { hour ->
            NativeTimeColumnItem(nativeDisplayHourLabel(hour, use12Hours), hour, disabledTime?.isHourDisabled?.invoke(hour) ?: false)
        }
    }
    // value is a key because each minute's disabled flag depends on value?.hour. With no value,
    // the callback receives a null hour.
    val minuteItems = remember(value, minutes, disabledTime) {
        nativeBuildTimeUnits(defaultValues = 0..59, spec = minutes)
            .map { minute ->
                NativeTimeColumnItem(nativeFixTimeValue(minute), minute, disabledTime?.isMinuteDisabled?.invoke(minute, value?.hour) ?: false)
            }
    }
    // Same as the minutes, except the disabled flags depend on both value?.minute and value?.hour,
    // which are null when no value is set.
    val secondItems = remember(value, seconds, disabledTime) {
        nativeBuildTimeUnits(defaultValues = 0..59, spec = seconds)
            .map { second ->
                NativeTimeColumnItem(nativeFixTimeValue(second), second, disabledTime?.isSecondDisabled?.invoke(second, value?.minute, value?.hour) ?: false)
            }
    }

    // Counts the shown unit columns plus one AM/PM column in 12-hour mode. For example, hour and
    // minute in 12-hour mode give 3.
    val columnCount = listOf(showHour, showMinute, showSecond).count { it } + if (use12Hours) 1 else 0
    val panelWidth = nativeTimePickerPanelWidth(columnCount)

    Column(
        modifier = Modifier.clip(panelShape).background(semantic.select.menuBackground, panelShape).width(panelWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth().height(NativeTimePickerPanelHeight),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // visibleIndex only advances for columns that are actually drawn, so index is a
            // position among the visible columns. If showHour is false, the minute column gets
            // index 0 and firstColumn true. The hour column can pass true directly because, when
            // shown, it always comes first.
            var visibleIndex = 0
            // Each onSelect is remembered on value and onValueChange, so it captures the latest
            // value. It replaces only its own part and fills the other parts from value, or from
            // the current clock when value is null.
            if (showHour) {
                val index = visibleIndex++
                NativeTimePickerColumn(
                    items = hourItems,
                    selected = value?.hour,
                    width = nativeTimePickerColumnWidth(index, columnCount),
                    firstColumn = true,
                    invalidActive = hourInvalid,
                    onSelect = remember(value, onValueChange) { { selected: Int -> onValueChange(NativeTimeValue(selected, value?.minute ?: nativeCurrentTimeValue().minute, value?.second ?: nativeCurrentTimeValue().second)) } },
                )
            }
            if (showMinute) {
                val index = visibleIndex++
                NativeTimePickerColumn(
                    items = minuteItems,
                    selected = value?.minute,
                    width = nativeTimePickerColumnWidth(index, columnCount),
                    firstColumn = index == 0,
                    invalidActive = minuteInvalid,
                    onSelect = remember(value, onValueChange) { { selected: Int -> onValueChange(NativeTimeValue(value?.hour ?: nativeCurrentTimeValue().hour, selected, value?.second ?: nativeCurrentTimeValue().second)) } },
                )
            }
            if (showSecond) {
                val index = visibleIndex++
                NativeTimePickerColumn(
                    items = secondItems,
                    selected = value?.second,
                    width = nativeTimePickerColumnWidth(index, columnCount),
                    firstColumn = index == 0,
                    invalidActive = secondInvalid,
                    onSelect = remember(value, onValueChange) { { selected: Int -> onValueChange(NativeTimeValue(value?.hour ?: nativeCurrentTimeValue().hour, value?.minute ?: nativeCurrentTimeValue().minute, selected)) } },
                )
            }
            // The column's selection stays null while value is null, even though resolvedAmPm
            // already fell back to the clock.
            if (use12Hours) {
                val index = visibleIndex++
                NativeTimeAmPmColumn(
                    disabledTime = disabledTime,
                    selected = if (value == null) null else resolvedAmPm,
                    width = nativeTimePickerColumnWidth(index, columnCount),
                    firstColumn = index == 0,
                    onSelect = remember(value, onValueChange) {
                        { selected: String ->
                            val hour = value?.hour ?: nativeCurrentTimeValue().hour
                            // Move the hour into the chosen half of the day.
                            val converted = when {
                                // Hour 15 with "am" selected becomes 3, and hour 3 with "pm"
                                // becomes 15. Choosing the half the hour is already in leaves it
                                // unchanged.
                                selected == NativeTimePickerAm && hour >= 12 -> hour - 12
                                selected == NativeTimePickerPm && hour < 12 -> hour + 12
                                else -> hour
                            }
                            // Only the hour changes here. Minute and second are kept from value,
                            // or taken from the clock when there is no value.
                            onValueChange(NativeTimeValue(converted, value?.minute ?: nativeCurrentTimeValue().minute, value?.second ?: nativeCurrentTimeValue().second))
                        }
                    },
                )
            }
        }
        // The 1dp divider is drawn even when there is no action row under it.
        Box(Modifier.fillMaxWidth().height(1.dp).background(palette.border))
        // The buttons always appear in the order Clear, Now, Confirm, whatever order the actions
        // list uses. Each button appears only if its action is in the list.
        if (!actions.isNullOrEmpty()) {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                // With a null onClear, the button still shows but the click does nothing.
                if (NativeTimePickerAction.Clear in actions) NativeButton(text = locale.timePickerClearText, size = NativeSize.Tiny, onClick = { onClear?.invoke() })
                // Now reads the clock once, then passes each part through nativeFindSimilarTime
                // with its column kind and that unit's spec before sending it on.
                if (NativeTimePickerAction.Now in actions) NativeButton(
                    text = locale.timePickerNowText,
                    size = NativeSize.Tiny,
                    onClick = {
                        val current = nativeCurrentTimeValue()
                        onValueChange(
                            NativeTimeValue(
                                hour = nativeFindSimilarTime(current.hour, NativeTimeColumnKind.Hours, hours),
                                minute = nativeFindSimilarTime(current.minute, NativeTimeColumnKind.Minutes, minutes),
                                second = nativeFindSimilarTime(current.second, NativeTimeColumnKind.Seconds, seconds),
                            ),
                        )
                    },
                )
                // Confirm is disabled whenever any shown part of the current value is invalid.
                // With a null onConfirm, clicking it does nothing.
                if (NativeTimePickerAction.Confirm in actions) NativeButton(text = locale.timePickerConfirmText, type = NativeButtonType.Primary, size = NativeSize.Tiny, disabled = invalid, onClick = { onConfirm?.invoke() })
            }
        }
    }
}


/**
 * These constants are compared with the string the AM/PM column reports. resolvedAmPm writes the
 * same literals inline, so the two must stay equal or the hour conversion never fires.
 */
private const val NativeTimePickerAm = "am"

private const val NativeTimePickerPm = "pm"
