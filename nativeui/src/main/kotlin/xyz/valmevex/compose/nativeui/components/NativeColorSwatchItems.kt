/*
 * Renders one small swatch per color string that reports that string when clicked or activated
 * with Enter or Space, and draws a checkerboard under translucent colors. The remaining private
 * helpers work on a shared text draft held in a MutableState: onDraftChanged replaces it, and the
 * commit helpers pass it on and then reset it. drawActionDivider strokes a thin line across the
 * top of a drawing area.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

/**
 * One clickable, focusable swatch per color; translucent colors are drawn
 * over a checkerboard so their alpha stays visible.
 */
@Composable
internal fun FlowRowScope.swatchItems(
  swatches: List<String>,
  onSelect: (String) -> Unit,
) {
  swatches.forEach { swatch ->
    val swatchShape = RoundedCornerShape(3.dp)
    val rgba = swatchColorRgba(swatch)
    // The cutoff just under 1 treats near-opaque colors as opaque, so an alpha of 0.9995 gets no
    // checkerboard.
    val hasAlpha = rgba.a < 0.999f
    // Keyed on onSelect and swatch, so the same handler is reused across recompositions until
    // either one changes.
    val keyHandler =
      remember(onSelect, swatch) {
        { event: KeyEvent ->
          if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.Spacebar)) {
            onSelect(swatch)
            // Returning true marks the key as handled so it goes no further; other keys and key-up
            // events return false and pass through.
            true
          } else {
            false
          }
        }
      }
    val selectSwatch =
      remember(onSelect, swatch) {
        {
          onSelect(swatch)
        }
      }

    // requiredSize keeps every swatch at 18dp whatever constraints the flow row passes down.
    Box(
      contentAlignment = Alignment.TopStart,
      modifier =
        Modifier
          .requiredSize(18.dp)
          .pointerHoverIcon(PointerIcon.Hand)
          .onPreviewKeyEvent(keyHandler)
          .focusable()
          .clickable(onClick = selectSwatch)
          .clip(swatchShape),
    ) {
      // Drawn before the color box so the translucent fill blends over the pattern.
      if (hasAlpha) CheckerboardBackground(Modifier.matchParentSize(), 4.dp)
      Box(
        modifier =
          Modifier
            .matchParentSize()
            .background(rgba.toComposeColor())
            .border(1.dp, Color.Black.copy(alpha = .15f), swatchShape),
      )
    }
  }
}

/** Hands the current draft to [onCommit], then resets the draft to [initial]. */
private fun commitDraft(
  onCommit: (String) -> Unit,
  initial: String,
  draft: MutableState<String>,
) {
  // The draft is read before the reset on the next line; swapping these two lines would commit the
  // initial value instead of the draft.
  onCommit(draft.value)
  draft.value = initial
}

/** Same as [commitDraft], used when editing is finished. */
private fun commitDraftOnDone(
  onCommit: (String) -> Unit,
  initial: String,
  draft: MutableState<String>,
) {
  onCommit(draft.value)
  draft.value = initial
}

private fun onDraftChanged(
  draft: MutableState<String>,
  value: String,
) {
  draft.value = value
}

private fun DrawScope.drawActionDivider(color: Color) {
  // Both ends sit at y = 0, so the line runs along the top edge, and 1.dp is converted to pixels
  // for the current density.
  drawLine(
    color = color,
    start = Offset(0f, 0f),
    end = Offset(size.width, 0f),
    strokeWidth = 1.dp.toPx(),
  )
}
