/*
 * Builds the inner pieces of a native-style button: a loading spinner wrapper, an animated icon
 * slot and the layout for a button group. NativeButtonVisualSlot animates its own appearance and
 * then fills a fixed-size box with either the spinner or the caller's content. The spinner takes
 * its stroke width and scale from a shared NativeButtonSpinProps. The two cubic-bezier easings set
 * the enter and exit curves of the slot animation.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Loading spinner shown inside a button's visual slot while it is loading.
 */
@Composable
internal fun NativeButtonSpinner(size: Dp, color: Color, spinProps: NativeButtonSpinProps) {
  // Size and color come from the caller, while stroke width and scale come from spinProps, so one
  // props object sets the spinner's look for every button that shares it.
  NativeLoadingSpinner(
    size = size,
    strokeWidth = spinProps.strokeWidth,
    color = color,
    scale = spinProps.scale
  )
}

// ---------------------------------------------------------------------------
// NativeButtonVisualSlot
// ---------------------------------------------------------------------------

/**
 * Animated slot that shows the loading spinner while [loading], otherwise [content].
 *
 * Fades and expands/shrinks horizontally around its content (expand/shrink anchored
 * [Alignment.Start]).
 */
@Composable
private fun NativeButtonVisualSlot(
  visible: Boolean,
  loading: Boolean,
  iconSize: Dp,
  foreground: Color,
  spinProps: NativeButtonSpinProps,
  durationMillis: Int,
  content: @Composable () -> Unit,
) {
  // visible decides whether the slot takes up any space, and loading only picks what fills it.
  // Entering uses the NaiveEaseOut curve and exiting uses NaiveEasing, both with the same
  // duration. Both are anchored at Start, so the slot grows from and shrinks toward its leading
  // edge.
  AnimatedVisibility(
    visible = visible,
    enter = fadeIn(tween(durationMillis, easing = NaiveEaseOut)) +
      expandHorizontally(
        tween(durationMillis, easing = NaiveEaseOut),
        expandFrom = Alignment.Start
      ),
    exit = fadeOut(tween(durationMillis, easing = NaiveEasing)) +
      shrinkHorizontally(
        tween(durationMillis, easing = NaiveEasing),
        shrinkTowards = Alignment.Start
      ),
  ) {
    // The box is iconSize in both directions whichever child it holds, so toggling loading never
    // changes the slot's width.
    Box(
      modifier = Modifier.size(iconSize),
      contentAlignment = Alignment.Center
    ) {
      if (loading) {
        // The spinner is half the slot size and sits in the center. For example, a 16.dp slot gets
        // an 8.dp spinner with 4.dp of space on each side.
        NativeButtonSpinner(iconSize/ 2, foreground, spinProps)
      } else {
        content()
      }
    }
  }
}

// ---------------------------------------------------------------------------
// NativeButtonGroupContent
// ---------------------------------------------------------------------------

/**
 * Content of [NativeButtonGroup].
 *
 * Lays out the buttons without spacing in a vertical column (start-aligned) or a
 * horizontal row (centered vertically).
 */
@Composable
private fun nativeButtonGroupLambda1(
  vertical: Boolean,
  modifier: Modifier,
  content: @Composable () -> Unit
) {
  // spacedBy(0.dp) leaves no gap between buttons in either branch, and the caller's modifier goes
  // on whichever container is chosen.
  if (vertical) {
    Column(
      modifier = modifier,
      verticalArrangement = Arrangement.spacedBy(0.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      content()
    }
  } else {
    Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.spacedBy(0.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      content()
    }
  }
}

/** CubicBezier(0.4, 0, 0.2, 1). */
private val NaiveEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/** CubicBezier(0, 0, 0.2, 1). */
internal val NaiveEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
