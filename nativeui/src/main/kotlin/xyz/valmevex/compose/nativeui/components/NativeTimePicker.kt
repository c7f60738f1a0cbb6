/*
 * Holds the sizing constants, width arithmetic, controller wiring and time-unit helpers for a time
 * picker. The formatting, parsing and timestamp functions pass their arguments straight to the
 * matching nativeTimePicker* functions. A controller stores four action slots. install fills them,
 * and uninstall clears only the slots that still hold the given actions. nativeBuildTimeUnits
 * turns a unit spec into a sorted list of allowed values. nativeFindSimilarTime snaps a value onto
 * that list, and nativeIsInvalidTimeValue checks a whole value against the specs and the
 * disabled-time callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal val NativeTimePickerEaseOut = CubicBezierEasing(0.00f, 0.00f, 0.20f, 1.00f)
internal val NativeTimePickerEaseIn = CubicBezierEasing(0.40f, 0.00f, 1.00f, 1.00f)
internal val NativeTimePickerItemHeight = 36.dp
internal val NativeTimePickerColumnWidth = 52.dp
internal val NativeTimePickerFirstColumnWidth = 56.dp
internal val NativeTimePickerMinPanelWidth = 104.dp
/**
 * Six item rows, so the panel is 216dp tall.
 */
internal val NativeTimePickerPanelHeight = NativeTimePickerItemHeight * 6
/**
 * Five item rows, which is 180dp.
 */
internal val NativeTimePickerColumnPadding = NativeTimePickerItemHeight * 5

@Composable
fun rememberNativeTimePickerController(): NativeTimePickerController {
    return remember { NativeTimePickerController() }
}

/**
 * Overwrites all four slots, replacing whatever actions were installed before.
 */
fun NativeTimePickerController.install(actions: NativeTimePickerControllerActions) {
    focusAction = actions.focus
    blurAction = actions.blur
    openAction = actions.open
    closeAction = actions.close
}

/**
 * Each slot is cleared only if it still equals the matching action. If a newer set was installed
 * later, uninstalling an older set leaves the newer actions in place.
 */
fun NativeTimePickerController.uninstall(actions: NativeTimePickerControllerActions) {
    if (focusAction == actions.focus) focusAction = null
    if (blurAction == actions.blur) blurAction = null
    if (openAction == actions.open) openAction = null
    if (closeAction == actions.close) closeAction = null
}

/**
 * A single column, or zero columns, takes the whole 104dp minimum panel width. Otherwise the first
 * column is 56dp and every later column is 52dp.
 */
internal fun nativeTimePickerColumnWidth(index: Int, columnCount: Int): Dp {
    return when {
        columnCount <= 1 -> NativeTimePickerMinPanelWidth
        index == 0 -> NativeTimePickerFirstColumnWidth
        else -> NativeTimePickerColumnWidth
    }
}

/**
 * Equals the sum of the column widths; for example, three columns give 56 + 52 × 2 = 160dp.
 */
internal fun nativeTimePickerPanelWidth(columnCount: Int): Dp {
    return if (columnCount <= 1) {
        NativeTimePickerMinPanelWidth
    } else {
        NativeTimePickerFirstColumnWidth + NativeTimePickerColumnWidth * (columnCount - 1)
    }
}

/**
 * Maps each placement one-to-one onto the popup placement of the same name.
 */
internal fun NativeTimePickerPlacement.toNativePopupPlacement(): NativePopupPlacement = when (this) {
    NativeTimePickerPlacement.BottomStart -> NativePopupPlacement.BottomStart
    NativeTimePickerPlacement.Bottom -> NativePopupPlacement.Bottom
    NativeTimePickerPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
    NativeTimePickerPlacement.TopStart -> NativePopupPlacement.TopStart
    NativeTimePickerPlacement.Top -> NativePopupPlacement.Top
    NativeTimePickerPlacement.TopEnd -> NativePopupPlacement.TopEnd
    NativeTimePickerPlacement.RightStart -> NativePopupPlacement.RightStart
    NativeTimePickerPlacement.Right -> NativePopupPlacement.Right
    NativeTimePickerPlacement.RightEnd -> NativePopupPlacement.RightEnd
    NativeTimePickerPlacement.LeftStart -> NativePopupPlacement.LeftStart
    NativeTimePickerPlacement.Left -> NativePopupPlacement.Left
    NativeTimePickerPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
}

internal fun nativeTimePickerTransformOrigin(placement: NativeTimePickerPlacement): TransformOrigin =
    nativePopupTransformOrigin(placement.toNativePopupPlacement())

internal fun nativeFormatTimeValue(value: NativeTimeValue?, format: String, localeTag: String): String? =
    nativeTimePickerFormatTimeValue(value, format, localeTag)

internal fun nativeParseTimeValue(text: String, format: String, localeTag: String): NativeTimeValue? =
    nativeTimePickerParseTimeValue(text, format, localeTag)

internal fun nativeTimeFromTimestamp(timestamp: Long?, timeZone: String?): NativeTimeValue? =
    nativeTimePickerValueFromTimestamp(timestamp, timeZone)

internal fun nativeTimeTimestampFromValue(
    value: NativeTimeValue?,
    timeZone: String?,
    current: Long?,
): Long? = nativeTimePickerTimestampFromValue(value, timeZone, current)

internal fun nativeFormatTimestamp(
    timestamp: Long?,
    format: String,
    timeZone: String?,
    localeTag: String,
): String? = nativeTimePickerFormatTimestamp(timestamp, format, timeZone, localeTag)

internal fun nativeParseTimestamp(
    text: String,
    format: String,
    timeZone: String?,
    current: Long?,
    localeTag: String,
): Long? = nativeTimePickerParseTimestamp(text, format, timeZone, current, localeTag)

internal fun nativeCurrentTimeValue(): NativeTimeValue = nativeTimePickerCurrentValue()

/**
 * Pads to at least two digits, so 5 becomes "05" and 12 stays "12".
 */
internal fun nativeFixTimeValue(value: Int): String = value.toString().padStart(2, '0')

internal fun nativeBuildTimeUnits(
    defaultValues: IntRange,
    spec: NativeTimePickerUnitSpec?,
    amPm: String? = null,
): List<Int> {
    val base = defaultValues.toList()
    return when (spec) {
        // With no spec, "am" keeps hours below 12 and "pm" keeps 12 and above. Any other string,
        // or null, keeps the whole range.
        null -> when (amPm) {
            "am" -> base.filter { it < 12 }
            "pm" -> base.filter { it >= 12 }
            else -> base
        }
        is NativeTimePickerUnitSpec.Step -> {
            // The step is raised to at least 1, so a zero or negative step cannot divide by zero.
            // Filtering tests the value itself against the step, so a step of 15 over 0..59 gives
            // 0, 15, 30 and 45.
            val step = spec.value.coerceAtLeast(1)
            when (amPm) {
                "am" -> base.filter { it < 12 && it % step == 0 }
                "pm" -> base.filter { it >= 12 && it % step == 0 }
                else -> base.filter { it % step == 0 }
            }
        }
        is NativeTimePickerUnitSpec.Values -> {
            // Explicit values are deduplicated and sorted. With "am" or "pm" they are clipped to
            // the fixed ranges 0..11 or 12..23 rather than to defaultValues.
            val filtered = spec.values.distinct().sorted()
            when (amPm) {
                "am" -> filtered.filter { it in 0..11 }
                "pm" -> filtered.filter { it in 12..23 }
                else -> filtered.filter { it in defaultValues }
            }
        }
    }
}

fun nativeDisplayHourLabel(hour24: Int, use12Hours: Boolean): String {
    if (!use12Hours) return nativeFixTimeValue(hour24)
    // For example, 0 gives 12, 12 gives 12, 9 gives 9 and 23 gives 11.
    val hour12 = when (hour24) {
        0, 12 -> 12
        in 1..11 -> hour24
        else -> hour24 - 12
    }
    return nativeFixTimeValue(hour12)
}

/**
 * A non-null formatted string takes priority. If it fails to parse, the result is null even when a
 * numeric value was passed.
 */
fun nativeTimePickerResolveValue(
    value: Long?,
    formattedValue: String?,
    parseFormattedValue: (String) -> Long?,
): Long? = if (formattedValue != null) parseFormattedValue(formattedValue) else value

/**
 * True when the flag is set or when either value is supplied.
 */
fun nativeTimePickerIsControlled(
    value: Long?,
    formattedValue: String?,
    controlled: Boolean,
): Boolean = controlled || value != null || formattedValue != null

/**
 * A null spec allows everything, and Values checks plain membership without any range clipping.
 */
internal fun nativeTimeInStep(value: Int, spec: NativeTimePickerUnitSpec?): Boolean = when (spec) {
    null -> true
    is NativeTimePickerUnitSpec.Step -> value % spec.value.coerceAtLeast(1) == 0
    is NativeTimePickerUnitSpec.Values -> value in spec.values
}

internal fun nativeFindSimilarTime(value: Int, kind: NativeTimeColumnKind, spec: NativeTimePickerUnitSpec?): Int {
    if (spec == null) return value
    val range = when (kind) {
        NativeTimeColumnKind.Hours -> 0..23
        NativeTimeColumnKind.Minutes, NativeTimeColumnKind.Seconds -> 0..59
    }
    val list = nativeBuildTimeUnits(range, spec)
    var prev: Int? = null
    var next: Int? = null
    // The list is ascending, so prev ends as the last allowed unit below value and next as the
    // first allowed unit above it.
    for (item in list) {
        if (item == value) return item
        if (item > value) {
            next = item
            break
        }
        prev = item
    }
    // Nearest allowed unit; ties go to the larger one
    return when {
        // For example, with a step of 15 and value 22, prev is 15 and next is 30; 8 > 7, so the
        // result is 15. With value 23, 7 > 8 is false, so the result is 30. An empty list returns
        // the value unchanged.
        prev == null -> next ?: value
        next == null -> prev
        next - value > value - prev -> prev
        else -> next
    }
}

internal fun nativeIsInvalidTimeValue(
    value: NativeTimeValue?,
    hours: NativeTimePickerUnitSpec?,
    minutes: NativeTimePickerUnitSpec?,
    seconds: NativeTimePickerUnitSpec?,
    disabledTime: NativeDatePickerDisabledTime?,
): Boolean {
    // A missing value counts as valid.
    if (value == null) return false
    // The value is invalid if any unit falls outside its spec or any disabled callback returns
    // true. A null callback counts as not disabled. The minute and second checks also receive the
    // enclosing hour and minute.
    return !nativeTimeInStep(value.hour, hours) ||
        !nativeTimeInStep(value.minute, minutes) ||
        !nativeTimeInStep(value.second, seconds) ||
        disabledTime?.isHourDisabled?.invoke(value.hour) == true ||
        disabledTime?.isMinuteDisabled?.invoke(value.minute, value.hour) == true ||
        disabledTime?.isSecondDisabled?.invoke(value.second, value.minute, value.hour) == true
}
