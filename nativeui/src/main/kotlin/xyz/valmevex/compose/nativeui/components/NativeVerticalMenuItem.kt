/*
 * Renders one row of a vertical menu: an optional icon, a single-line label, extra content and,
 * for parents with visible children, an expand indicator, all drawn over a rounded highlight
 * overlay. Background, text, icon and arrow colours are picked by priority (disabled, selected
 * leaf, selected descendant, highlighted, default) and animate with the fast duration. Icon
 * offset, icon size, icon spacing and label alpha animate with the mid duration whenever collapsed
 * flips. Hover and focus come from one interaction source shared with the clickable row. After
 * layout, the row reports its offset to onPositioned, but only when menuContentCoordinates is
 * non-null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * All seven animations in the row use this one curve, so colour and layout changes move in step.
 */
private val NativeMenuEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

@Composable
internal fun NativeVerticalMenuItem(
  option: NativeMenuOption,
  selectedLeaf: Boolean,
  selectedDescendant: Boolean,
  expanded: Boolean,
  disabled: Boolean,
  inverted: Boolean,
  paddingStart: Dp,
  collapsed: Boolean,
  collapsedWidth: Dp,
  iconSize: Dp,
  collapsedIconSize: Dp,
  forceHighlighted: Boolean = false,
  renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
  renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
  renderExtra: (@Composable (NativeMenuNode) -> Unit)?,
  expandIcon: (@Composable (NativeMenuOption, Boolean) -> Unit)?,
  menuContentCoordinates: LayoutCoordinates?,
  onPositioned: (Int, Int) -> Unit,
  onClick: () -> Unit
) {
  val tokens = menuTokens(inverted = inverted)
  val targetPadding = paddingStart
  // Remembered so hover and focus survive recomposition; the same instance goes to clickable,
  // which is what feeds the two collected states below.
  val interactionSource = remember { MutableInteractionSource() }
  val hovered = interactionSource.collectIsHoveredAsState()
  val focused = interactionSource.collectIsFocusedAsState()
  // Any one of the three sources highlights the row, but the highlight changes colours only when
  // the row is not disabled, and it leaves the background alone on a selected leaf.
  val highlighted = forceHighlighted || hovered.value || focused.value
  // The chevron appears only when at least one child has show set. Hidden children do not count,
  // so a parent whose children are all hidden looks like a leaf.
  val childActive = option.children.any { it.show }
  // The icon size used while collapsed is the larger of the two sizes, so collapsing never shrinks
  // the icon.
  val targetIconSize = collapsedIconSize.coerceAtLeast(iconSize)
  // Decides whether the spacer after the icon is emitted, matching the two icon branches inside
  // the row.
  val iconSlotVisible = renderIcon != null || option.icon != null
  // When collapsed, the icon is centred within the collapsed width.
  val targetIconOffset = if (collapsed) {
    (collapsedWidth / 2 - targetIconSize / 2).coerceAtLeast(0.dp)
  } else {
    // Expanded, the icon starts at the caller's indent. Collapsed, e.g. width 64 and icon 20 give
    // 32 - 10 = 22dp, and a negative result becomes 0.
    targetPadding
  }
  // Expanded rows keep iconSize, and collapsed rows switch to the larger size; e.g. iconSize 18
  // and collapsedIconSize 24 animate from 18 to 24.
  val buttonSize = if (collapsed) targetIconSize else iconSize
  // Collapsed, this keeps the label start at targetPadding + targetIconSize + 8dp while the icon
  // moves to the centre, so the fading label does not slide. Example: padding 24, icon 20, width
  // 64 gives 24 + 20 + 8 - 42 = 10dp.
  val buttonMargin = if (collapsed) {
    (targetPadding + targetIconSize + 8.dp - (collapsedWidth + targetIconSize) / 2)
      .coerceAtLeast(0.dp)
  } else {
    // Fixed gap between icon and label while expanded.
    8.dp
  }
  val animatedIconOffset =
    animateDpAsState(
      targetValue = targetIconOffset,
      animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeMenuEasing),
      label = "nativeMenuVerticalPaddingStart"
    )
  val animatedIconSize =
    animateDpAsState(
      targetValue = buttonSize,
      animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeMenuEasing),
      label = "nativeMenuVerticalIconSize"
    )
  val animatedIconMargin =
    animateDpAsState(
      targetValue = buttonMargin,
      animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeMenuEasing),
      label = "nativeMenuVerticalIconMarginRight"
    )
  // The label fades rather than being removed, so it keeps its layout width while collapsed.
  val animatedLabelAlpha =
    animateFloatAsState(
      targetValue = if (collapsed) 0f else 1f,
      animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeMenuEasing),
      label = "nativeMenuVerticalLabelAlpha"
    )
  val background =
    animateColorAsState(
      targetValue = when {
        // A fully transparent hover colour is used instead of a plain transparent one, so the fade
        // animates only alpha and keeps the hover hue.
        disabled -> tokens.hoverBackground.copy(alpha = 0f)
        // There is no selectedDescendant branch here, so a parent of the selected item gets tinted
        // text, icon and arrow but no background.
        selectedLeaf -> tokens.activeBackground
        highlighted -> tokens.hoverBackground
        else -> tokens.hoverBackground.copy(alpha = 0f)
      },
      animationSpec = tween(NativeThemeDefaults.motion.durationFast, easing = NativeMenuEasing),
      label = "nativeMenuVerticalOverlayColor"
    )
  val text =
    animateColorAsState(
      targetValue = when {
        // Disabled rows keep the normal colours; the whole row is dimmed through its 0.45 alpha
        // layer instead.
        disabled -> tokens.text
        selectedLeaf -> tokens.textActive
        selectedDescendant -> tokens.textChildActive
        highlighted -> tokens.textHover
        else -> tokens.text
      },
      animationSpec = tween(NativeThemeDefaults.motion.durationFast, easing = NativeMenuEasing),
      label = "nativeMenuVerticalTextColor"
    )
  val icon =
    animateColorAsState(
      targetValue = when {
        disabled -> tokens.icon
        selectedLeaf -> tokens.iconActive
        selectedDescendant -> tokens.iconChildActive
        highlighted -> tokens.iconHover
        else -> tokens.icon
      },
      animationSpec = tween(NativeThemeDefaults.motion.durationFast, easing = NativeMenuEasing),
      label = "nativeMenuVerticalIconColor"
    )
  val arrow =
    animateColorAsState(
      targetValue = when {
        disabled -> tokens.arrow
        selectedLeaf -> tokens.arrowActive
        selectedDescendant -> tokens.arrowChildActive
        highlighted -> tokens.arrowHover
        else -> tokens.arrow
      },
      animationSpec = tween(NativeThemeDefaults.motion.durationFast, easing = NativeMenuEasing),
      label = "nativeMenuVerticalArrowColor"
    )
  // Row height, gap above the overlay and overlay corner radius; the label boxes reuse
  // rowMinHeight as their fixed height.
  val rowMinHeight = 42.dp
  val rowTopPadding = 6.dp
  val overlayRadius = 6.dp
  Box(
    modifier =
    Modifier
      .fillMaxWidth()
      .onGloballyPositioned { coordinates ->
        menuContentCoordinates?.let { rootCoordinates ->
          val offset = rootCoordinates.localPositionOf(coordinates, Offset.Zero)
          // This modifier sits before the top padding, so the reported offset is the row's outer
          // top-left, rounded to whole pixels in the root coordinates.
          onPositioned(offset.x.roundToInt(), offset.y.roundToInt())
        }
      }
      .padding(top = rowTopPadding)
  ) {
    // This overlay fills the area below the top padding, inset 8dp on each side, so neighbouring
    // highlights stay 6dp apart.
    Box(
      modifier =
      Modifier
        .matchParentSize()
        .padding(horizontal = 8.dp)
        .background(background.value, RoundedCornerShape(overlayRadius))
    )
    // Only this row is clickable. Indication is null, so the sole feedback is the animated overlay
    // colour driven by the shared interaction source; the animated start padding moves the icon,
    // and 18dp stays reserved at the end.
    Row(
      modifier =
      Modifier
        .fillMaxWidth()
        .heightIn(min = rowMinHeight)
        .graphicsLayer(alpha = if (disabled) 0.45f else 1f)
        .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
        .clickable(
          interactionSource = interactionSource,
          indication = null,
          enabled = !disabled,
          onClick = { onClick() }
        )
        .padding(start = animatedIconOffset.value, end = 18.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // A renderIcon argument takes precedence over the option's own icon.
      if (renderIcon != null) {
        // The box takes the animated size and centres the custom icon, and LocalContentColor hands
        // the animated icon colour to content that reads it.
        Box(modifier = Modifier.size(animatedIconSize.value), contentAlignment = Alignment.Center) {
          CompositionLocalProvider(LocalContentColor provides icon.value) {
            renderIcon(option)
          }
        }
      } else if (option.icon != null) {
        // Same sizing and colour as the custom branch, so switching icon sources does not change
        // the layout.
        Box(modifier = Modifier.size(animatedIconSize.value), contentAlignment = Alignment.Center) {
          CompositionLocalProvider(LocalContentColor provides icon.value) {
            option.icon.invoke()
          }
        }
      }
      // The spacer exists only with an icon, so icon-less rows start the label directly at the
      // offset.
      if (iconSlotVisible) {
        Box(modifier = Modifier.width(animatedIconMargin.value))
      }
      // A custom label takes the remaining width and a fixed row height, and it fades through the
      // same alpha layer as the default label.
      if (renderLabel != null) {
        NativeMenuNoWrapLabel(
          modifier =
          Modifier
            .weight(1f)
            .height(rowMinHeight)
            .graphicsLayer(alpha = animatedLabelAlpha.value)
        ) {
          CompositionLocalProvider(LocalContentColor provides text.value) {
            renderLabel(option)
          }
        }
      } else {
        // Clipping keeps the default label's text inside its box while the width animates; longer
        // labels are cut to one line with an ellipsis.
        Box(
          modifier = Modifier
            .weight(1f)
            .height(rowMinHeight)
            .clipToBounds()
            .graphicsLayer(alpha = animatedLabelAlpha.value),
          contentAlignment = Alignment.CenterStart
        ) {
          CompositionLocalProvider(LocalContentColor provides text.value) {
            Text(option.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
          }
        }
      }
      // Extra content fades with the label, so it is invisible when collapsed while still taking
      // layout space.
      Box(modifier = Modifier.graphicsLayer(alpha = animatedLabelAlpha.value)) {
        // renderExtra wins over the option's own extra, and with neither set the box stays empty.
        if (renderExtra != null) {
          renderExtra(option)
        } else {
          option.extra?.invoke()
        }
      }
      // The indicator fades with the label, so a collapsed menu shows no chevron. A custom
      // expandIcon receives the expanded flag and must draw its own state, and the default chevron
      // uses the animated arrow colour.
      if (childActive) {
        Box(modifier = Modifier.graphicsLayer(alpha = animatedLabelAlpha.value)) {
          if (expandIcon != null) {
            expandIcon(option, expanded)
          } else {
            NativeMenuChevron(arrow.value, expanded)
          }
        }
      }
    }
  }
}
