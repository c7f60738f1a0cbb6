/*
 * Draws the collapse and expand trigger for a layout sider and calls onClick on a pointer click or
 * on Enter or Space. It has three styles: a tall bar pushed past the sider edge, a small shadowed
 * circle holding a chevron, or the caller's modifier with no decoration. A non-null triggerContent
 * replaces the built-in drawing and receives the collapsed flag. The bar draws two stroke segments
 * that tilt into an arrow while the pointer hovers. The chevron instead animates a rotation
 * between 0° and 180° over 300 ms. Arrow direction depends on position and collapsed together, and
 * hover is local state updated from pointer enter and exit events.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * This easing curve drives the chevron rotation animation.
 */
private val NativeLayoutEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeLayoutSiderTriggerButton(
  modifier: Modifier,
  collapsed: Boolean,
  position: NativeLayoutSiderPosition,
  trigger: NativeLayoutSiderTrigger,
  inverted: Boolean,
  triggerContent: (@Composable BoxScope.(collapsed: Boolean) -> Unit)? = null,
  onClick: () -> Unit,
) {
  val palette = NativeThemeDefaults.palette
  val density = LocalDensity.current
  val interactionSource = remember { MutableInteractionSource() }
  // Hover affects only the bar style: its color, the tilt of its segments and the gap between
  // them.
  var hovered by remember { mutableStateOf(false) }
  val baseBackground = if (palette.isDark) palette.cardAlt else palette.card
  val baseBorder = if (palette.isDark) Color.Transparent else palette.border
  val iconColor = palette.text
  // Example: a Left sider that is collapsed gets an arrow pointing right, and the same sider
  // expanded gets one pointing left. A Right sider gets the reverse in both cases.
  val arrowPointsRight =
    if (position == NativeLayoutSiderPosition.Left) collapsed else !collapsed
  // At 0° the chevron keeps its drawn right-pointing shape, and at 180° it points left. When
  // collapsed toggles, the angle animates from its current value instead of jumping.
  val arrowRotation by animateFloatAsState(
    targetValue = if (arrowPointsRight) 0f else 180f,
    animationSpec = tween(
      durationMillis = 300,
      easing = NativeLayoutEasing,
    ),
    label = "nativeLayoutSiderTriggerArrowRotation",
  )
  val circleShiftDirection =
    if (position == NativeLayoutSiderPosition.Left) 1f else -1f
  // The circle is pushed 12.dp to the right for a Left sider and to the left for a Right sider.
  // The value is converted to pixels for graphicsLayer.
  val circleShiftPx = with(density) { (12.dp * circleShiftDirection).toPx() }
  val barShiftDirection =
    if (position == NativeLayoutSiderPosition.Left) 1f else -1f
  // The bar is pushed further out, by 28.dp, in the same direction. For example, at density 1.5
  // this is 42px.
  val barShiftPx = with(density) { (28.dp * barShiftDirection).toPx() }
  val triggerModifier = when (trigger) {
    NativeLayoutSiderTrigger.Bar -> {
      modifier
        .graphicsLayer {
          translationX = barShiftPx
          transformOrigin = if (position == NativeLayoutSiderPosition.Left) {
            TransformOrigin(0f, 0.5f)
          } else {
            TransformOrigin(1f, 0.5f)
          }
        }
        .size(32.dp, 72.dp)
    }

    // A corner radius of 999.dp is far larger than the 24.dp size, so the background, border and
    // shadow all form a full circle. zIndex 4 places it above siblings drawn with the resize
    // handle's zIndex of 3.
    NativeLayoutSiderTrigger.ArrowCircle -> {
      modifier
        .zIndex(4f)
        .graphicsLayer {
          translationX = circleShiftPx
        }
        .shadow(
          elevation = 4.dp,
          shape = RoundedCornerShape(999.dp),
          clip = false,
          ambientColor = palette.shadow,
          spotColor = palette.shadow,
        )
        .size(24.dp)
        .background(baseBackground, RoundedCornerShape(999.dp))
        .border(1.dp, baseBorder, RoundedCornerShape(999.dp))
    }

    // The None style still gets hover tracking, the button role, focus and click handling below.
    // It only skips the size and decoration.
    NativeLayoutSiderTrigger.None -> modifier
  }

  Box(
    modifier = triggerModifier
      .pointerHoverIcon(PointerIcon.Hand)
      .onPointerEvent(PointerEventType.Enter) {
        hovered = true
      }
      .onPointerEvent(PointerEventType.Exit) {
        hovered = false
      }
      .semantics { role = Role.Button }
      .focusable()
      .onPreviewKeyEvent { event ->
        // Enter or Space activates the trigger like a click.
        if (event.type == KeyEventType.KeyDown &&
          (event.key == Key.Enter || event.key == Key.Spacebar)
        ) {
          // On key-down the click is fired directly, and returning true stops the event from
          // propagating further.
          onClick()
          true
        } else {
          false
        }
      }
      .clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = onClick,
      ),
    contentAlignment = Alignment.Center,
  ) {
    // Custom content takes priority over every trigger style, including None.
    if (triggerContent != null) {
      triggerContent.invoke(this, collapsed)
    } else if (trigger == NativeLayoutSiderTrigger.Bar) {
      // nativeLayoutToggleBarColor chooses the color from the inverted flag and the hover state.
      val barColor = if (hovered) {
        nativeLayoutToggleBarColor(inverted, hovered = true)
      } else {
        nativeLayoutToggleBarColor(inverted, hovered = false)
      }
      // While hovered and expanded, the top segment turns +12° and the bottom one -12°, both
      // clockwise-positive about the center. This swings both outer ends to the right, so the
      // joint points left. Collapsed reverses both angles so the joint points right. At rest both
      // angles are 0 and the segments form a straight bar.
      val topRotation = if (hovered) {
        if (collapsed) -12f else 12f
      } else {
        0f
      }
      val bottomRotation = if (hovered) {
        if (collapsed) 12f else -12f
      } else {
        0f
      }

      Canvas(
        modifier = Modifier.fillMaxSize(),
      ) {
        // There are two 12.dp segments, each 4.dp wide with round caps, meeting at the center.
        // Hovering opens a 1.dp gap above and below the center.
        val strokeWidth = 4.dp.toPx()
        val segmentLength = 12.dp.toPx()
        val gap = if (hovered) 1.dp.toPx() else 0f
        val center = Offset(size.width / 2f, size.height / 2f)
        // Each segment rotates about the shared center, so the two halves pivot at the same point.
        rotate(topRotation, pivot = center) {
          drawLine(
            color = barColor,
            start = Offset(center.x, center.y - segmentLength - gap),
            end = Offset(center.x, center.y - gap),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
          )
        }
        rotate(bottomRotation, pivot = center) {
          drawLine(
            color = barColor,
            start = Offset(center.x, center.y + gap),
            end = Offset(center.x, center.y + segmentLength + gap),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
          )
        }
      }
    } else {
      val iconSize = if (trigger == NativeLayoutSiderTrigger.Bar) 10.dp else 16.dp

      // graphicsLayer rotates about the canvas center by default, so the 180° state mirrors the
      // chevron in place.
      Canvas(
        modifier = Modifier
          .size(iconSize)
          .graphicsLayer(rotationZ = arrowRotation),
      ) {
        val strokeWidth = 1.5.dp.toPx()
        val left = size.width * 0.35f
        val right = size.width * 0.65f
        // The strokes run from (35%, 20%) to (65%, 50%) and then to (35%, 80%), forming a ">".
        // Example: in a 16px canvas the points are (5.6, 3.2), (10.4, 8) and (5.6, 12.8).
        val middle = Offset(right, size.height / 2f)
        drawLine(
          color = iconColor,
          start = Offset(left, size.height * 0.2f),
          end = middle,
          strokeWidth = strokeWidth,
          cap = StrokeCap.Round,
        )
        drawLine(
          color = iconColor,
          start = middle,
          end = Offset(left, size.height * 0.8f),
          strokeWidth = strokeWidth,
          cap = StrokeCap.Round,
        )
      }
    }
  }
}
