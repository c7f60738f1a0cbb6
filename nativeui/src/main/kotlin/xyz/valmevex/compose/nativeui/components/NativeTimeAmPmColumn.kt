/*
 * Builds pieces of a time picker: an AM/PM column that turns "am" and "pm" strings into indices 0
 * and 1 for NativeTimePickerColumn and back again, and a default clock icon. Each half of the day
 * is disabled from the hour checks in NativeDatePickerDisabledTime; when that object or its check
 * is null, neither half is disabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
internal fun NativeTimeAmPmColumn(
  disabledTime: NativeDatePickerDisabledTime?,
  selected: String?,
  width: Dp,
  firstColumn: Boolean,
  onSelect: (String) -> Unit,
) {
  // A half of the day is disabled only when every hour in it is disabled.
  val amDisabled = remember(disabledTime) {
    (0..11).all { hour -> disabledTime?.isHourDisabled?.invoke(hour) == true }
  }
  val pmDisabled = remember(disabledTime) {
    (12..23).all { hour -> disabledTime?.isHourDisabled?.invoke(hour) == true }
  }
  // Any selected value other than "am" or "pm", null included, shows no selection; the remembered
  // wrapper sends "am" for index 0 and "pm" for any other index.
  NativeTimePickerColumn(
    items = listOf(
      NativeTimeColumnItem("AM", 0, amDisabled),
      NativeTimeColumnItem("PM", 1, pmDisabled),
    ),
    selected = when (selected) {
      "am" -> 0
      "pm" -> 1
      else -> null
    },
    width = width,
    firstColumn = firstColumn,
    onSelect = remember(onSelect) { { index: Int -> onSelect(if (index == 0) "am" else "pm") } },
  )
}

@Composable
internal fun NativeTimePickerInputIcon(
  disabled: Boolean,
  icon: (@Composable () -> Unit)?,
) {
  if (icon != null) {
    icon()
  } else {
    NativeTimePickerClockGlyph(color = if (disabled) NativeThemeDefaults.palette.textDisabled else NativeThemeDefaults.palette.textMuted)
  }
}

@Composable
internal fun NativeTimePickerClockGlyph(color: Color) {
  Canvas(modifier = Modifier.size(15.dp)) {
    val strokeWidth = 1.2.dp.toPx()
    // Taking off the stroke width keeps the ring inside the canvas: a 15 by 15 px canvas with a
    // 1.2 px stroke gives 7.5 − 1.2 = 6.3 px.
    val radius = size.minDimension / 2f - strokeWidth
    drawCircle(color = color, radius = radius, center = center, style = Stroke(width = strokeWidth))
    // The hand pointing up is 0.55 of the radius and the hand pointing right is 0.4.
    drawLine(color, center, Offset(center.x, center.y - radius * 0.55f), strokeWidth)
    drawLine(color, center, Offset(center.x + radius * 0.4f, center.y), strokeWidth)
  }
}
