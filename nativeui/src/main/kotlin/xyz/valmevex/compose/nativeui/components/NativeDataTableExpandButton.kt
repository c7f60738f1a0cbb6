/*
 * Draws the expand toggle as a 24 dp click target around a 14 dp canvas. The arrow is three
 * rounded strokes, a shaft and two arms, placed at fractions of the canvas size so it scales with
 * density. Clicks go straight to onClick with no press indication, and the caller owns the
 * expanded state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

// Small clickable arrow: points down while expanded, right while collapsed.
@Composable
internal fun NativeDataTableExpandButton(
  expanded: Boolean,
  enabled: Boolean,
  color: Color,
  activeColor: Color,
  onClick: () -> Unit,
) {
  // The active color applies only while expanded; the collapsed arrow uses the base color.
  val resolvedColor = if (expanded) activeColor else color
  // Passing enabled to clickable turns the click off when disabled, and the same flag is given to
  // nativeClickablePointerIcon for the hover pointer.
  Box(
    modifier = Modifier
      .size(24.dp)
      .pointerHoverIcon(nativeClickablePointerIcon(enabled))
      .clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        enabled = enabled,
        onClick = onClick,
      ),
    contentAlignment = Alignment.Center,
  ) {
    // Geometry traced on a 100 px canvas: inset 22, head 28, tail 18. Expanded draws a shaft at x
    // 50 from y 40 to 60, with arms from the tip (50, 60) up to (22, 32) and (78, 32). Collapsed
    // draws a shaft at y 50 from x 40 to 60, with arms from (60, 50) back to (32, 22) and (32,
    // 78). When disabled, both shapes use the base color at 0.42 alpha and ignore activeColor.
    Canvas(
      modifier = Modifier.size(14.dp),
      onDraw = {
        val stroke = 1.6f
        val inset = size.width * 0.22f
        val head = size.width * 0.28f
        val tail = size.width * 0.18f
        val chevronColor = if (enabled) resolvedColor else color.copy(alpha = 0.42f)
        if (expanded) {
          drawLine(
            color = chevronColor,
            start = Offset(size.width * 0.5f, inset + tail),
            end = Offset(size.width * 0.5f, size.height - inset - tail),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
          )
          drawLine(
            color = chevronColor,
            start = Offset(size.width * 0.5f, size.height - inset - tail),
            end = Offset(size.width * 0.5f - head, size.height - inset - tail - head),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
          )
          drawLine(
            color = chevronColor,
            start = Offset(size.width * 0.5f, size.height - inset - tail),
            end = Offset(size.width * 0.5f + head, size.height - inset - tail - head),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
          )
        } else {
          drawLine(
            color = chevronColor,
            start = Offset(inset + tail, size.height * 0.5f),
            end = Offset(size.width - inset - tail, size.height * 0.5f),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
          )
          drawLine(
            color = chevronColor,
            start = Offset(size.width - inset - tail, size.height * 0.5f),
            end = Offset(size.width - inset - tail - head, size.height * 0.5f - head),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
          )
          drawLine(
            color = chevronColor,
            start = Offset(size.width - inset - tail, size.height * 0.5f),
            end = Offset(size.width - inset - tail - head, size.height * 0.5f + head),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
          )
        }
      },
    )
  }
}
