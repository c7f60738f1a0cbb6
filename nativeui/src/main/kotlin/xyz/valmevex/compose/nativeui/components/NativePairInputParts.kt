/*
 * Helpers for a paired start/end text input. Each field's placeholder box stacks hint text under
 * its inner field, and `setInputFocusable` gates whether a field can take focus. End-field edits
 * pass through `handleEndValueInput`, which filters them and reports the new pair. `onClearAll`
 * empties both values and fires the clear callbacks. `drawSeparatorLine` paints the short dash
 * between the two fields.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativePalette

// Shows the start placeholder centred under the inner field while the start value is empty.
@Composable
private fun startPlaceholderBox(
  palette: NativePalette,
  placeholderText: String,
  value: String,
  textFontSize: TextUnit,
  lineHeight: Float,
  innerField: @Composable () -> Unit,
) {
  Box(contentAlignment = Alignment.Center) {
    if (value.isEmpty() && placeholderText.isNotEmpty()) {
      Text(
        text = placeholderText,
        color = palette.textDisabled,
        fontSize = textFontSize,
        textAlign = TextAlign.Center,
        lineHeight = lineHeight.sp,
      )
    }
    // The field is composed after the placeholder, so it draws on top and the hint shows through
    // only while the field is empty.
    innerField()
  }
}

/**
 * When `inputActivated` is false the field stays out of focus traversal and cannot be focused.
 */
private fun Modifier.setInputFocusable(inputActivated: Boolean): Modifier =
  focusProperties { canFocus = inputActivated }

private fun handleEndValueInput(
  resolvedDisabled: Boolean,
  readOnly: Boolean,
  next: String,
  allowInput: ((String) -> Boolean)?,
  startValue: String,
  onEndValueChange: (String) -> Unit,
  onValueChange: ((String, String, NativePairInputMeta) -> Unit)?,
) {
  // Disabled or read-only input is dropped silently, and no callback fires.
  if ((resolvedDisabled || readOnly)) return
  // A null filter accepts every string. A rejected string fires neither callback.
  if (allowInput == null || allowInput(next)) {
    onEndValueChange(next)
    // The unchanged `startValue` is sent with the new end text, tagged with the `End` source.
    onValueChange?.invoke(startValue, next, NativePairInputMeta(NativePairInputSource.End))
  }
}

// Shows the end placeholder centred under the inner field while the end value is empty.
@Composable
private fun endPlaceholderBox(
  palette: NativePalette,
  placeholderText: String,
  value: String,
  textFontSize: TextUnit,
  lineHeight: Float,
  innerField: @Composable () -> Unit,
) {
  Box(contentAlignment = Alignment.Center) {
    if (value.isEmpty() && placeholderText.isNotEmpty()) {
      Text(
        text = placeholderText,
        color = palette.textDisabled,
        fontSize = textFontSize,
        textAlign = TextAlign.Center,
        lineHeight = lineHeight.sp,
      )
    }
    innerField()
  }
}

private fun onClearAll(
  onStartValueChange: (String) -> Unit,
  onEndValueChange: (String) -> Unit,
  startFocusValue: MutableState<String>,
  focusedStart: State<Boolean>,
  endFocusValue: MutableState<String>,
  focusedEnd: State<Boolean>,
  onValueChange: ((String, String, NativePairInputMeta) -> Unit)?,
  onChange: ((String, String, NativePairInputMeta) -> Unit)?,
  onClear: (() -> Unit)?,
) {
  onStartValueChange("")
  onEndValueChange("")
  // Only a field that currently has focus gets its focus buffer reset. An unfocused field's buffer
  // is left as it is.
  if (focusedStart.value) startFocusValue.value = ""
  if (focusedEnd.value) endFocusValue.value = ""
  // One `Clear` meta object is shared by both change callbacks, which fire before `onClear`.
  val meta = NativePairInputMeta(NativePairInputSource.Clear)
  onValueChange?.invoke("", "", meta)
  onChange?.invoke("", "", meta)
  onClear?.invoke()
}

private fun DrawScope.drawSeparatorLine(color: Color) {
  // These sizes are raw pixels. With width 40 and height 20 the dash runs from (15,10) to (25,10).
  val separatorWidth = 5f
  val stroke = 1.7f
  val centerY = size.height / 2f
  val centerX = size.width / 2f
  drawLine(
    color = color,
    start = Offset(centerX - separatorWidth, centerY),
    end = Offset(centerX + separatorWidth, centerY),
    strokeWidth = stroke,
    cap = StrokeCap.Round,
  )
}
