/*
 * Groups the internal heights and font sizes for a form item's blank space, label and feedback
 * text.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class NativeFormItemMetrics(
  val blankHeight: Dp,
  val labelHeight: Dp,
  val labelFontSizeTop: TextUnit,
  val labelFontSizeLeft: TextUnit,
  val feedbackHeight: Dp,
  val feedbackFontSize: TextUnit,
)
