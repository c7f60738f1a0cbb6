/*
 * Builds the popup and panel for a time field, along with the small helpers they share.
 * nativeTimeFieldPopup wraps the core panel in a scaled, shadowed overlay box.
 * nativeTimeFieldContent wires a NativeTimePanel so that both clear and confirm close the field
 * through updateTimeFieldShow. Text, remembered value and internal visibility live in MutableState
 * holders the caller owns, and these functions read and write them through get/set helpers. The
 * select helpers start from the current clock time when no value is set, then emit a copy with one
 * unit replaced.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp

@Composable
internal fun nativeTimeFieldPopup(
  popupTransformOrigin: TransformOrigin,
  popupShape: RoundedCornerShape,
  value: NativeTimeValue?,
  onValueChange: (NativeTimeValue?) -> Unit,
  hours: NativeTimePickerUnitSpec?,
  minutes: NativeTimePickerUnitSpec?,
  seconds: NativeTimePickerUnitSpec?,
  disabledTime: NativeDatePickerDisabledTime?,
  textState: MutableState<String>,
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
  memorizedValueState: MutableState<NativeTimeValue?>,
  internalShowState: MutableState<Boolean>,
  popupMotion: NativeOverlayScaleMotion
) {
  // The scale layer animates around popupTransformOrigin and uses popupShape for its 8 dp shadow.
  val popupModifier = Modifier.nativeOverlayScaleLayer(
    motion = popupMotion,
    transformOrigin = popupTransformOrigin,
    shadowElevation = 8.dp,
    shape = popupShape
  )
  Box(
    modifier = popupModifier,
    contentAlignment = Alignment.TopStart
  ) {
    NativeFormIsolatedContent {
      nativeTimeFieldCorePanel(
        value = value,
        onValueChange = onValueChange,
        hours = hours,
        minutes = minutes,
        seconds = seconds,
        disabledTime = disabledTime,
        text = textState,
        format = format,
        localeTag = localeTag,
        show = show,
        onUpdateShow = onUpdateShow,
        formItemState = formItemState,
        inputController = inputController,
        onConfirm = onConfirm,
        actions = actions,
        use12Hours = use12Hours,
        showHour = showHour,
        showMinute = showMinute,
        showSecond = showSecond,
        memorizedValue = memorizedValueState,
        internalShow = internalShowState
      )
    }
  }
}

@Composable
internal fun nativeTimeFieldContent(
  value: NativeTimeValue?,
  onValueChange: (NativeTimeValue?) -> Unit,
  hours: NativeTimePickerUnitSpec?,
  minutes: NativeTimePickerUnitSpec?,
  seconds: NativeTimePickerUnitSpec?,
  disabledTime: NativeDatePickerDisabledTime?,
  textState: MutableState<String>,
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
  memorizedValueState: MutableState<NativeTimeValue?>,
  internalShowState: MutableState<Boolean>
) {
  // The local closure captures this composition's parameters and states, so each panel callback
  // only has to pass the target visibility.
  fun updateShow(next: Boolean) = updateTimeFieldShow(
    value, hours, minutes, seconds, disabledTime, onValueChange, format, localeTag, show, onUpdateShow,
    formItemState, memorizedValueState, textState, internalShowState, next
  )
  // Clearing only requests a close. Confirming closes first and then calls onConfirm only when
  // value is non-null, so confirming with no value just closes.
  NativeTimePanel(
    value = value,
    onValueChange = onValueChange,
    onClear = { updateShow(false) },
    onConfirm = {
      updateShow(false)
      value?.let { onConfirm?.invoke(it) }
    },
    actions = actions,
    disabledTime = disabledTime,
    hours = hours,
    minutes = minutes,
    seconds = seconds,
    use12Hours = use12Hours,
    showHour = showHour,
    showMinute = showMinute,
    showSecond = showSecond
  )
}

/**
 * These accessors read and write caller-owned state holders; any write to a MutableState makes its
 * readers recompose.
 */
internal fun getInternalShow(internalShowState: MutableState<Boolean>): Boolean = internalShowState.value

internal fun setInternalShow(internalShowState: MutableState<Boolean>, show: Boolean) {
  internalShowState.value = show
}

internal fun getText(textState: MutableState<String>): String = textState.value

internal fun setText(textState: MutableState<String>, text: String) {
  textState.value = text
}

internal fun getAnchorBounds(anchorBoundsState: MutableState<IntRect?>): IntRect? = anchorBoundsState.value

internal fun setAnchorBounds(anchorBoundsState: MutableState<IntRect?>, rect: IntRect) {
  anchorBoundsState.value = rect
}

internal fun getMemorizedValue(memorizedValueState: MutableState<NativeTimeValue?>): NativeTimeValue? =
  memorizedValueState.value

internal fun setMemorizedValue(memorizedValueState: MutableState<NativeTimeValue?>, value: NativeTimeValue?) {
  memorizedValueState.value = value
}

// Opens or closes the popup; closing with an invalid value restores the last remembered value.
internal fun updateTimeFieldShow(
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
  showPanel: Boolean
) {
  // A restore happens only when closing with an invalid value. For example, with 10:30 remembered,
  // closing on an invalid entry sends 10:30 to onValueChange and resets the text to its formatted
  // form. If nothing is remembered, null is sent and the text becomes empty through orEmpty.
  if (!showPanel && nativeIsInvalidTimeValue(
      value = value,
      hours = hours,
      minutes = minutes,
      seconds = seconds,
      disabledTime = disabledTime
    )
  ) {
    onValueChange(getMemorizedValue(memorizedValue))
    val restored = nativeFormatTimeValue(getMemorizedValue(memorizedValue), format, localeTag).orEmpty()
    setText(text, restored)
  }
  // A null show means visibility is uncontrolled, so the internal state holds it. When show is
  // given, the change is only reported through onUpdateShow.
  if (show == null) {
    setInternalShow(internalShow, showPanel)
  }
  // onUpdateShow is notified in both controlled and uncontrolled modes.
  onUpdateShow?.invoke(showPanel)
  // Opening asks the form item to validate with the "focus" trigger, and closing uses "blur"; both
  // are skipped when there is no form item.
  if (showPanel) {
    formItemState?.requestValidation?.invoke("focus")
  } else {
    formItemState?.requestValidation?.invoke("blur")
  }
}

/**
 * With no value, the other units come from the current time. For example, choosing hour 8 at
 * 14:05:09 emits 8:05:09.
 */
internal fun nativeTimePanelSelectHour(value: NativeTimeValue?, onValueChange: (NativeTimeValue?) -> Unit, hour: Int) {
  val current = value ?: nativeCurrentTimeValue()
  onValueChange(current.copy(hour = hour))
}

internal fun nativeTimePanelSelectMinute(
  value: NativeTimeValue?,
  onValueChange: (NativeTimeValue?) -> Unit,
  minute: Int
) {
  // As with hours, a null value starts from the current time and only the minute is replaced.
  val current = value ?: nativeCurrentTimeValue()
  onValueChange(current.copy(minute = minute))
}

internal fun nativeTimePanelSelectSecond(
  value: NativeTimeValue?,
  onValueChange: (NativeTimeValue?) -> Unit,
  second: Int
) {
  // Same pattern for seconds: start from the current time when unset, then replace only the
  // second.
  val current = value ?: nativeCurrentTimeValue()
  onValueChange(current.copy(second = second))
}

// Switches between am and pm by shifting the 24-hour value by 12 hours.
internal fun nativeTimePanelSelectPeriod(
  value: NativeTimeValue?,
  onValueChange: (NativeTimeValue?) -> Unit,
  next: String
) {
  // The hour stays in 24-hour form. For example, 9 with "pm" becomes 21, 21 with "pm" stays 21, 12
  // with any other string becomes 0, and 0 with "pm" becomes 12.
  val current = value ?: nativeCurrentTimeValue()
  val currentHour = current.hour
  val updated = if (next == "pm") {
    if (currentHour < 12) currentHour + 12 else currentHour
  } else {
    if (currentHour >= 12) currentHour - 12 else currentHour
  }
  onValueChange(current.copy(hour = updated))
}

/**
 * Hover state for a single column item is read and written through this caller-owned holder.
 */
internal fun getItemHovered(itemHoveredState: MutableState<Boolean>): Boolean = itemHoveredState.value

internal fun setItemHovered(itemHoveredState: MutableState<Boolean>, hovered: Boolean) {
  itemHoveredState.value = hovered
}

/**
 * The colors are read-only State values, so reading them here subscribes the caller to their
 * changes.
 */
internal fun getItemBackground(itemBackgroundState: State<Color>): Color = itemBackgroundState.value

internal fun getItemTextColor(itemTextColorState: State<Color>): Color = itemTextColorState.value

/**
 * Keys a column item by its value alone, so two items with equal values produce the same key.
 */
internal fun nativeTimeColumnItemKey(item: NativeTimeColumnItem): Any = item.value
