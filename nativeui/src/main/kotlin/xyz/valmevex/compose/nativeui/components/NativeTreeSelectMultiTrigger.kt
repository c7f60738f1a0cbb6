/*
 * Draws the trigger row of a multiple tree select, plus the dropdown arrow and loading glyph it
 * uses. NativeTreeSelectMultiTrigger keeps no selection or query state of its own. Tags, the "+N"
 * count and the search field are built from its parameters, and removal and typing go back through
 * onRemove and onQueryChange. All three kinds of item share one FlowRow and are each wrapped in
 * NativeTreeSelectCell. NativeTreeSelectArrow animates the chevron's alpha between the open and
 * closed states, while NativeTreeSelectLoadingGlyph fixes the spinner's stroke.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.padding

import androidx.compose.foundation.layout.Box

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Uses the same control points as Material's fast-out-slow-in curve.
 */
private val NativeTreeSelectEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

@Composable
internal fun NativeTreeSelectMultiTrigger(
  paths: List<NativeTreeSelectPath>,
  overflowCount: Int,
  query: String,
  onQueryChange: (String) -> Unit,
  placeholder: String,
  placeholderColor: Color,
  textColor: Color,
  fontSize: TextUnit,
  filterable: Boolean,
  editable: Boolean,
  inputFocusRequester: FocusRequester,
  disabled: Boolean,
  size: NativeSize,
  renderTag: @Composable ((NativeTreeOption, () -> Unit) -> Unit)?,
  labelForPath: (NativeTreeSelectPath) -> String,
  onInputFocusChanged: (Boolean) -> Unit,
  onInputPreviewKeyEvent: (KeyEvent) -> Boolean,
  onRemove: (NativeTreeSelectPath) -> Unit,
) {
  val metrics = NativeThemeDefaults.metrics
  // Tags are kept slightly shorter than the trigger row height.
  val inputTagHeight = when (size) {
    NativeSize.Tiny -> metrics.heightTiny
    NativeSize.Small -> metrics.heightSmall
    NativeSize.Medium -> metrics.heightMedium
    NativeSize.Large -> metrics.heightLarge
  } - 6.dp
  // Any selected path hides the placeholder, even when the query is empty, so tags are never shown
  // beside placeholder text.
  val showPlaceholder = paths.isEmpty() && query.isEmpty()

  FlowRow(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(0.dp),
    verticalArrangement = Arrangement.spacedBy(0.dp),
    itemVerticalAlignment = Alignment.CenterVertically,
  ) {
    // The label is computed from a one-node path holding only the option, so labelForPath sees the
    // leaf without its ancestors. Closing the tag calls the removal lambda supplied by the loop
    // below.
    val defaultRenderTag: @Composable (NativeTreeOption, () -> Unit) -> Unit = { option, onRemoveTag ->
      NativeTag(
        size = size,
        closable = true,
        disabled = disabled,
        onClose = onRemoveTag,
      ) {
        Text(
          text = labelForPath(NativeTreeSelectPath(nodes = listOf(option))),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
    }
    // A custom renderTag replaces the whole tag, close control included, and must call the lambda
    // it receives for removal to work.
    val tagRenderer = renderTag ?: defaultRenderTag
    paths.forEach { path ->
      val option = path.last
      NativeTreeSelectCell(modifier = Modifier.heightIn(min = inputTagHeight)) {
        tagRenderer(option) {
          onRemove(path)
        }
      }
    }
    // The count is shown as "+N", for example "+3", and is hidden when it is zero or negative.
    if (overflowCount > 0) {
      NativeTreeSelectOverflowIndicator(
        textColor = textColor,
        disabled = disabled,
        fontSize = fontSize,
        size = size,
        text = "+$overflowCount",
      )
    }

    NativeTreeSelectCell(modifier = Modifier.fillMaxWidth(), alignStart = true) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The field accepts input only when it is not disabled and is both filterable and
        // editable. Otherwise it still shows the query but cannot be edited.
        BasicTextField(
          value = query,
          onValueChange = onQueryChange,
          enabled = !disabled && filterable && editable,
          singleLine = true,
          textStyle = TextStyle(
            fontSize = fontSize,
            lineHeight = fontSize * 1.429f,
            color = textColor,
          ),
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
          modifier = Modifier
            .focusRequester(inputFocusRequester)
            .onFocusChanged { onInputFocusChanged(it.isFocused) }
            .onPreviewKeyEvent(onInputPreviewKeyEvent)
            .weight(1f),
          decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.CenterStart) {
              if (showPlaceholder) {
                Text(
                  text = placeholder,
                  color = placeholderColor,
                  style = LocalTextStyle.current.copy(
                    fontSize = fontSize,
                    lineHeight = fontSize * 1.429f,
                  ),
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
                )
              }
              // The inner field is drawn even while the placeholder shows, so the field stays
              // focusable and the caret sits over the placeholder.
              innerTextField()
            }
          },
        )
      }
    }
  }
}

@Composable
internal fun NativeTreeSelectArrow(
  expanded: Boolean,
  color: Color,
  iconSize: Dp,
) {
  val motion = NativeThemeDefaults.motion

  // The layer alpha eases from 0.84 to 0.95 over motion.durationFast when opening, and back again
  // when closing.
  val animatedAlpha by animateFloatAsState(
    targetValue = if (expanded) 0.95f else 0.84f,
    animationSpec = tween(
      durationMillis = motion.durationFast,
      easing = NativeTreeSelectEasing,
    ),
    label = "nativeTreeSelectArrowAlpha",
  )

  Canvas(
    modifier = Modifier
      .size(iconSize)
      .alpha(animatedAlpha),
    onDraw = remember(expanded, color) {
      {
        // Chevron is 4.8dp wide and 3.4dp tall around the centre. In a 12dp icon the apex sits at
        // y = 6 - 1.7 = 4.3dp when expanded.
        val stroke = 1.8.dp.toPx()
        val w = 4.8.dp.toPx()
        val h = 3.4.dp.toPx()
        val cx = size.width / 2f
        val cy = size.height / 2f
        // This alpha is multiplied by the animated layer alpha. Once open, the chevron therefore
        // ends near 0.95 × 0.95 ≈ 0.90.
        val arrowColor = color.copy(alpha = if (expanded) 0.95f else 0.84f)

        // Chevron points up when expanded, down otherwise.
        if (expanded) {
          // Two strokes run from the lower left up to the top centre and down to the lower right.
          drawLine(arrowColor, Offset(cx - w / 2f, cy + h / 2f), Offset(cx, cy - h / 2f), stroke)
          drawLine(arrowColor, Offset(cx, cy - h / 2f), Offset(cx + w / 2f, cy + h / 2f), stroke)
        } else {
          // The same strokes are mirrored vertically, so the apex is at the bottom.
          drawLine(arrowColor, Offset(cx - w / 2f, cy - h / 2f), Offset(cx, cy + h / 2f), stroke)
          drawLine(arrowColor, Offset(cx, cy + h / 2f), Offset(cx + w / 2f, cy - h / 2f), stroke)
        }
      }
    },
  )
}

@Composable
internal fun NativeTreeSelectLoadingGlyph(
  color: Color,
  size: Dp = 12.dp,
) {
  NativeLoadingSpinner(
    size = size,
    color = color,
    strokeWidth = 1.8f,
  )
}


// One item of the multiple trigger's flow row, vertically centred; alignStart puts its content at
// the start instead of the centre.
@Composable
private fun NativeTreeSelectCell(
  modifier: Modifier = Modifier,
  alignStart: Boolean = false,
  content: @Composable () -> Unit,
) {
  // The FlowRow uses zero spacing, so this 4dp end padding is the only gap between items. The last
  // cell also gets it.
  Box(
    modifier = modifier.padding(end = 4.dp),
    contentAlignment = if (alignStart) Alignment.CenterStart else Alignment.Center,
  ) {
    content()
  }
}

// The "+N" count of tags hidden by maxTagCount.
@Composable
private fun NativeTreeSelectOverflowIndicator(
  textColor: Color,
  disabled: Boolean,
  fontSize: TextUnit,
  size: NativeSize,
  text: String,
) {
  // The count reuses the tag look but is not closable, so it cannot be removed directly.
  NativeTreeSelectCell {
    NativeTag(size = size, disabled = disabled) {
      Text(text = text, color = textColor, fontSize = fontSize, maxLines = 1)
    }
  }
}
