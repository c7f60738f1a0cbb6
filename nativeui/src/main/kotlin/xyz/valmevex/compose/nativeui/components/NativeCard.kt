/*
 * Renders a themed card as a vertical stack: an optional cover, a header row, a body, a footer and
 * an action strip, all inside one rounded, bordered and shadowed container. NativeCard resolves
 * size and border from its arguments, then from the theme's card defaults, then from fixed
 * fallbacks, and derives paddings and the title font size from that size. Background, border color
 * and shadow elevation are animated with one shared easing as the embedded, targeted and hover
 * inputs change. The body and footer go through helpers that read a NativeCardSegment to decide
 * whether a top divider is drawn and how the padding is applied. The close button tracks its own
 * hover and press state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeCardSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** Card component. */
@Composable
public fun NativeCard(
  modifier: Modifier = Modifier,
  title: String? = null,
  size: NativeCardSize? = null,
  bordered: Boolean? = null,
  embedded: Boolean = false,
  segmented: NativeCardSegmented = NativeCardSegmented(),
  hoverable: Boolean = false,
  closable: Boolean = false,
  contentScrollable: Boolean = false,
  contentHeight: Dp? = null,
  headerModifier: Modifier = Modifier,
  onClose: (() -> Unit)? = null,
  cover: (@Composable BoxScope.() -> Unit)? = null,
  header: (@Composable RowScope.() -> Unit)? = null,
  headerExtra: (@Composable RowScope.() -> Unit)? = null,
  footer: (@Composable BoxScope.() -> Unit)? = null,
  action: (@Composable BoxScope.() -> Unit)? = null,
  targeted: Boolean = false,
  content: @Composable ColumnScope.() -> Unit
) {
  val palette = NativeThemeDefaults.palette
  val metrics = NativeThemeDefaults.metrics
  val motion = NativeThemeDefaults.motion
  val tokens = NativeThemeDefaults.semantic.card
  val defaults = NativeThemeDefaults.componentDefaults.card
  // Size resolves in three steps: the explicit argument, then the theme's card defaults (which may
  // be null), then Medium. Bordered falls back to true the same way. For example, size = null with
  // no defaults gives Medium, so the paddings are NativeCardPadding(19.dp, 24.dp, 20.dp).
  val resolvedSize = size ?: defaults?.size ?: NativeCardSize.Medium
  val resolvedBordered = bordered ?: defaults?.bordered ?: true

  val shape = RoundedCornerShape(metrics.radiusMedium)
  // One remembered source feeds both hoverable and the hover-state collector, so the elevation
  // animation sees pointer entry and exit across recompositions.
  val interactionSource = remember { MutableInteractionSource() }
  val isHovered by interactionSource.collectIsHoveredAsState()
  val backgroundColor by animateColorAsState(
    targetValue = when {
      embedded -> tokens.colorEmbedded
      else -> tokens.color
    },
    animationSpec = tween(
      durationMillis = motion.durationMid,
      easing = NativeCardEasing
    ),
    label = "nativeCardBackground"
  )
  // The order of the cases matters. An unbordered card stays transparent even when targeted, so
  // the target color only shows when bordered is true. The 1 dp border is still drawn, just
  // invisibly.
  val borderColor by animateColorAsState(
    targetValue = when {
      !resolvedBordered -> Color.Transparent
      targeted -> tokens.colorTarget
      else -> tokens.borderColor
    },
    animationSpec = tween(
      durationMillis = motion.durationMid,
      easing = NativeCardEasing
    ),
    label = "nativeCardBorder"
  )
  // Elevation rises to 9 dp only when hoverable is true and the pointer is over the card.
  // Otherwise it settles at 0 dp, which gives no visible shadow.
  val elevation by animateDpAsState(
    targetValue = if (hoverable && isHovered) 9.dp else 0.dp,
    animationSpec = tween(
      durationMillis = motion.durationMid,
      easing = NativeCardEasing
    ),
    label = "nativeCardShadow"
  )
  val paddings = nativeCardPadding(resolvedSize)
  // closable alone is enough to create the header row, so the close button has a place even
  // without a title.
  val hasHeader = title != null || header != null || headerExtra != null || closable

  // The shadow is drawn behind the background and the border is drawn over it. Because clip comes
  // last, children such as the cover and the action background are cut to the rounded shape.
  Column(
    modifier = modifier
      .fillMaxWidth()
      .hoverable(interactionSource, enabled = hoverable)
      .shadow(elevation, shape, ambientColor = tokens.boxShadow, spotColor = tokens.boxShadow)
      .background(backgroundColor, shape)
      .border(1.dp, borderColor, shape)
      .clip(shape),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    if (cover != null) {
      // The cover is clipped to rounded top corners only, matching the card radius. It has no
      // padding, so it runs edge to edge.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .clip(
            RoundedCornerShape(
              topStart = metrics.radiusMedium,
              topEnd = metrics.radiusMedium,
              bottomStart = 0.dp,
              bottomEnd = 0.dp
            )
          ),
        content = cover
      )
    }

    if (hasHeader) {
      // headerModifier is applied before the padding, so it covers the padded area as well. Start
      // and end both use paddings.left, which keeps the horizontal inset symmetric.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .then(headerModifier)
          .padding(
            start = paddings.left,
            top = paddings.top,
            end = paddings.left,
            bottom = paddings.bottom
          ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The weighted row takes the remaining width, which pushes headerExtra and the close
        // button to the end. A header slot wins over the title when both are given.
        Row(
          modifier = Modifier.weight(1f),
          verticalAlignment = Alignment.CenterVertically
        ) {
          if (header != null) {
            header()
          } else if (title != null) {
            Text(
              text = title,
              color = tokens.titleTextColor,
              fontSize = nativeCardTitleFontSize(resolvedSize).sp,
              fontWeight = FontWeight.SemiBold
            )
          }
        }
        if (headerExtra != null) {
          headerExtra()
        }
        if (closable) {
          NativeCardClose(
            onClick = onClose,
            iconColor = tokens.closeIconColor,
            iconHoverColor = tokens.closeIconColorHover,
            iconPressedColor = tokens.closeIconColorPressed,
            hoverColor = tokens.closeColorHover,
            pressedColor = tokens.closeColorPressed
          )
        }
      }
    }

    // The body is always laid out, even when there is no header, footer or action.
    NativeCardContent(
      textColor = tokens.textColor,
      hasHeader = hasHeader,
      segment = segmented.content,
      paddings = paddings,
      contentScrollable = contentScrollable,
      contentHeight = contentHeight,
      borderColor = tokens.borderColor,
      content = content
    )

    // The footer asks for a top border, but NativeCardArea still drops it when the footer segment
    // is None.
    if (footer != null) {
      NativeCardArea(
        segment = segmented.footer,
        paddings = paddings,
        borderColor = tokens.borderColor,
        hasTopBorder = true
      ) {
        footer()
      }
    }

    // The action strip always gets actionColor, and segmented.action only toggles its divider. Its
    // top and bottom padding both use paddings.bottom.
    if (action != null) {
      val actionModifier = Modifier
        .fillMaxWidth()
        .then(if (segmented.action) Modifier.topBorder(1.dp, tokens.borderColor) else Modifier)
        .background(tokens.actionColor)
        .padding(start = paddings.left, top = paddings.bottom, end = paddings.left, bottom = paddings.bottom)
      Box(modifier = actionModifier, content = action)
    }
  }
}

@Composable
private fun NativeCardContent(
  textColor: Color,
  hasHeader: Boolean,
  segment: NativeCardSegment,
  paddings: NativeCardPadding,
  contentScrollable: Boolean,
  contentHeight: Dp?,
  borderColor: Color,
  content: @Composable ColumnScope.() -> Unit
) {
  // With a header and segment None, the top padding is 0 so the body follows the header's own
  // bottom padding. Otherwise it is paddings.bottom. For example, a Medium card without a header
  // gets 20 dp.
  val topPadding = if (segment == NativeCardSegment.None && hasHeader) 0.dp else paddings.bottom
  val contentModifier = Modifier
    .fillMaxWidth()
    .then(
      when {
        // A fixed height is set only in scrollable mode, defaulting to 220 dp. contentHeight is
        // ignored when contentScrollable is false.
        contentScrollable -> Modifier.height(contentHeight ?: 220.dp)
        else -> Modifier
      }
    )
    .then(
      when {
        // A divider is drawn only when the segment is not None and a header exists above the body.
        segment == NativeCardSegment.None || !hasHeader -> Modifier
        else -> Modifier.topBorder(1.dp, borderColor)
      }
    )

  // In scrollable mode the sizing and divider modifier goes on the scrollbar container, and the
  // column inside it gets no modifier of its own.
  if (contentScrollable) {
    NativeScrollbar(modifier = contentModifier) {
      NativeCardContentColumn(
        textColor = textColor,
        segment = segment,
        paddings = paddings,
        topPadding = topPadding,
        content = content
      )
    }
  } else {
    NativeCardContentColumn(
      modifier = contentModifier,
      textColor = textColor,
      segment = segment,
      paddings = paddings,
      topPadding = topPadding,
      content = content
    )
  }
}

@Composable
private fun NativeCardContentColumn(
  modifier: Modifier = Modifier,
  textColor: Color,
  segment: NativeCardSegment,
  paddings: NativeCardPadding,
  topPadding: Dp,
  content: @Composable ColumnScope.() -> Unit
) {
  // For Soft, the horizontal inset moves from the inner padding into a separate outer padding
  // applied first, and the inner horizontal padding becomes 0.
  val horizontalPadding = if (segment == NativeCardSegment.Soft) 0.dp else paddings.left
  val marginModifier = if (segment == NativeCardSegment.Soft) Modifier.padding(horizontal = paddings.left) else Modifier

  Column(
    modifier = modifier
      .fillMaxWidth()
      .then(marginModifier)
      .padding(
        start = horizontalPadding,
        top = topPadding,
        end = horizontalPadding,
        bottom = paddings.bottom
      ),
    verticalArrangement = Arrangement.spacedBy(8.dp)
  ) {
    // The body inherits bodyMedium with the card's text color, so a plain Text in the content
    // picks it up without styling.
    ProvideNativeTextColor(color = textColor) {
      content()
    }
  }
}

@Composable
private fun NativeCardArea(
  segment: NativeCardSegment,
  paddings: NativeCardPadding,
  borderColor: Color,
  hasTopBorder: Boolean,
  content: @Composable BoxScope.() -> Unit
) {
  val horizontalPadding = if (segment == NativeCardSegment.Soft) 0.dp else paddings.left
  val marginModifier = if (segment == NativeCardSegment.Soft) Modifier.padding(horizontal = paddings.left) else Modifier
  // None suppresses the divider whatever hasTopBorder says. Only a non-None segment with
  // hasTopBorder true draws one.
  val borderModifier = when {
    segment == NativeCardSegment.None -> Modifier
    hasTopBorder -> Modifier.topBorder(1.dp, borderColor)
    else -> Modifier
  }
  // With segment None the footer adds no top padding and relies on the body's bottom padding. Any
  // other segment adds paddings.bottom above the footer.
  val topPadding = if (segment == NativeCardSegment.None) 0.dp else paddings.bottom

  Box(
    modifier = Modifier
      .fillMaxWidth()
      .then(borderModifier)
      .then(marginModifier)
      .padding(start = horizontalPadding, top = topPadding, end = horizontalPadding, bottom = paddings.bottom),
    content = content
  )
}

@Composable
private fun NativeCardClose(
  onClick: (() -> Unit)?,
  iconColor: Color,
  iconHoverColor: Color,
  iconPressedColor: Color,
  hoverColor: Color,
  pressedColor: Color
) {
  val motion = NativeThemeDefaults.motion
  val metrics = NativeThemeDefaults.metrics
  val interactionSource = remember { MutableInteractionSource() }
  val isHovered by interactionSource.collectIsHoveredAsState()
  val isPressed by interactionSource.collectIsPressedAsState()
  // Pressed is checked before hovered, so a press while hovering shows the pressed color.
  val background by animateColorAsState(
    targetValue = when {
      isPressed -> pressedColor
      isHovered -> hoverColor
      else -> Color.Transparent
    },
    animationSpec = tween(
      durationMillis = motion.durationMid,
      easing = NativeCardEasing
    ),
    label = "nativeCardCloseBackground"
  )
  // The icon color follows the same pressed-then-hovered priority as the background, so both
  // change together.
  val icon by animateColorAsState(
    targetValue = when {
      isPressed -> iconPressedColor
      isHovered -> iconHoverColor
      else -> iconColor
    },
    animationSpec = tween(
      durationMillis = motion.durationMid,
      easing = NativeCardEasing
    ),
    label = "nativeCardCloseIcon"
  )

  // The same interaction source feeds hoverable and clickable. With indication null no ripple is
  // drawn, so the only feedback is the animated colors. A null onClose makes the click do nothing.
  Box(
    modifier = Modifier
      .size(22.dp)
      .background(background, RoundedCornerShape(metrics.radiusSmall))
      .hoverable(interactionSource)
      .pointerHoverIcon(PointerIcon.Hand)
      .clickable(interactionSource = interactionSource, indication = null, onClick = remember(onClick) { { onClick?.invoke() } }),
    contentAlignment = Alignment.Center
  ) {
    // An 18 dp canvas is centered in the 22 dp box, leaving 2 dp around it for the hover
    // background.
    Canvas(modifier = Modifier.size(18.dp)) {
      // The inset and stroke width are in dp, like the canvas. At density 1 the canvas is 18px
      // and each arm runs from 5.5 to 12.5, which is 7px on each axis; at density 2 it is 14px.
      val inset = 5.5.dp.toPx()
      val stroke = 1.8.dp.toPx()
      // The two diagonals form an X. Round caps extend each end by half the stroke beyond the
      // inset.
      drawLine(icon, Offset(inset, inset), Offset(size.width - inset, size.height - inset), strokeWidth = stroke, cap = StrokeCap.Round)
      drawLine(icon, Offset(size.width - inset, inset), Offset(inset, size.height - inset), strokeWidth = stroke, cap = StrokeCap.Round)
    }
  }
}

@Composable
private fun ProvideNativeTextColor(
  color: Color,
  content: @Composable () -> Unit
) {
  // Only the color is overridden. Font size, weight and line height come from the Material
  // bodyMedium style.
  ProvideTextStyle(value = MaterialTheme.typography.bodyMedium.copy(color = color), content = content)
}

/**
 * The when is exhaustive, so adding a NativeCardSize value stops this from compiling until a
 * padding is given for it.
 */
private fun nativeCardPadding(size: NativeCardSize): NativeCardPadding {
  return when (size) {
    NativeCardSize.Small -> NativeCardPadding(12.dp, 16.dp, 12.dp)
    NativeCardSize.Medium -> NativeCardPadding(19.dp, 24.dp, 20.dp)
    NativeCardSize.Large -> NativeCardPadding(23.dp, 32.dp, 24.dp)
    NativeCardSize.Huge -> NativeCardPadding(27.dp, 40.dp, 28.dp)
  }
}

/**
 * Small gets a 16 sp title and every larger size gets 18 sp.
 */
private fun nativeCardTitleFontSize(size: NativeCardSize): Int {
  return when (size) {
    NativeCardSize.Small -> 16
    NativeCardSize.Medium, NativeCardSize.Large, NativeCardSize.Huge -> 18
  }
}

/**
 * This wraps drawTopBorder with then, so the line is appended after whatever the receiver chain
 * already holds.
 */
private fun Modifier.topBorder(width: Dp, color: Color): Modifier {
  return then(Modifier.drawTopBorder(width, color))
}

/** Draws a line of the given width along the top edge, over the content. */
private fun Modifier.drawTopBorder(width: Dp, color: Color): Modifier {
  return drawWithContent {
    drawContent()
    // The line is centered at stroke / 2, so its full width stays inside the bounds. For example,
    // 1 dp at density 2 is a 2 px stroke at y = 1, covering rows 0 to 2.
    val stroke = width.toPx()
    drawLine(
      color = color,
      start = Offset(0f, stroke / 2f),
      end = Offset(size.width, stroke / 2f),
      strokeWidth = stroke
    )
  }
}

/**
 * This one cubic-bezier curve is shared by every card animation: background, border, elevation and
 * both close-button colors.
 */
private val NativeCardEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
