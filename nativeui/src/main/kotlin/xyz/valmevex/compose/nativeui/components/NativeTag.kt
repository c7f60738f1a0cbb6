/*
 * Renders a themed tag label that can be plain, clickable, checkable or closable, with colors,
 * sizes and padding all taken from theme tokens. NativeTag first resolves its size and border flag
 * against the component defaults. It then picks a size spec and a color palette, and turns hover
 * and press interactions into a visual state that chooses which palette color to animate toward.
 * Tag content gets its color, font size and weight through a private composition local set by
 * ProvideNativeTagText, which NativeTagText reads; outside a NativeTag it falls back to an
 * unspecified color at 12 sp. Checked state is either held inside the tag or supplied by the
 * caller, and the border is painted on a canvas after the content row so it sits on top.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeInteractionColors
import xyz.valmevex.compose.nativeui.theme.NativeTagTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.max

/**
 * A checkable tag never shows the close button or the border. When checked is non-null the tag is
 * controlled and only shows that value; otherwise it starts from defaultChecked and flips itself
 * on each click.
 */
@Composable
public fun NativeTag(
  modifier: Modifier = Modifier,
  type: NativeTagType = NativeTagType.Default,
  size: NativeSize? = null,
  color: NativeTagColor? = null,
  round: Boolean = false,
  bordered: Boolean? = null,
  closable: Boolean = false,
  disabled: Boolean = false,
  strong: Boolean = false,
  checkable: Boolean = false,
  checked: Boolean? = null,
  defaultChecked: Boolean = false,
  triggerClickOnClose: Boolean = false,
  icon: (@Composable () -> Unit)? = null,
  avatar: (@Composable () -> Unit)? = null,
  onClick: (() -> Unit)? = null,
  onClose: (() -> Unit)? = null,
  onUpdateChecked: ((Boolean) -> Unit)? = null,
  onCheckedChange: ((Boolean) -> Unit)? = null,
  content: @Composable () -> Unit,
) {
  val tokens = NativeThemeDefaults.semantic.tag
  val motion = NativeThemeDefaults.motion
  val defaults = NativeThemeDefaults.componentDefaults.tag
  // Precedence is the explicit argument, then the theme's tag defaults (which may be null), then
  // Medium.
  val resolvedSize = size ?: defaults?.size ?: NativeSize.Medium
  val resolvedBordered = bordered ?: defaults?.bordered ?: true
  val spec = nativeTagSpec(tokens, resolvedSize)
  // Half the height makes the ends full semicircles, e.g. a 28 dp tag gets a 14 dp corner radius.
  val borderRadius = if (round) spec.height / 2 else tokens.borderRadius
  val shape = RoundedCornerShape(borderRadius)
  // One remembered source feeds both the clickable modifier and the hover and press collectors
  // below, so the tag's colors follow its own pointer events.
  val interactionSource = remember { MutableInteractionSource() }
  val isHovered by interactionSource.collectIsHoveredAsState()
  val isPressed by interactionSource.collectIsPressedAsState()
  // Seeded from defaultChecked only on first composition; the remember has no keys, so later
  // changes to defaultChecked are ignored.
  var internalChecked by remember { mutableStateOf(defaultChecked) }
  val checkedIsControlled = checked != null
  // checked == true turns the nullable flag into a plain Boolean; internalChecked is used only
  // when checked is null.
  val mergedChecked = if (checkedIsControlled) checked == true else internalChecked
  // Disabled tags get no clickable modifier at all, so neither onClick nor the checked toggle can
  // fire.
  val clickable = !disabled && (onClick != null || checkable)
  // The order sets priority: disabled beats pressed, which beats hover.
  val visualState = when {
    disabled -> NativeTagVisualState.Disabled
    isPressed -> NativeTagVisualState.Pressed
    isHovered -> NativeTagVisualState.Hover
    else -> NativeTagVisualState.Rest
  }
  // The visual state is not a key because the palette holds the colors for every state; only
  // inputs that change which colors apply trigger recomputation.
  val palette = remember(tokens, type, color, resolvedBordered, checkable, mergedChecked) {
    resolveNativeTagPalette(
      tokens = tokens,
      type = type,
      customColor = color,
      bordered = resolvedBordered,
      checkable = checkable,
      checked = mergedChecked,
    )
  }
  // Animates toward the color for the current state over the theme's mid duration whenever the
  // state or palette changes.
  val background by animateColorAsState(
    targetValue = palette.background.colorFor(visualState),
    animationSpec = tween(durationMillis = motion.durationMid, easing = NativeTagEasing),
    label = "nativeTagBackground",
  )
  val textColor by animateColorAsState(
    targetValue = palette.text.colorFor(visualState),
    animationSpec = tween(durationMillis = motion.durationMid, easing = NativeTagEasing),
    label = "nativeTagText",
  )
  // Disabled dimming is applied after animation by scaling alpha only, so the animated hue is
  // kept.
  val opacity = if (disabled) tokens.disabledOpacity else 1f
  val backgroundWithOpacity = background.multiplyAlpha(opacity)
  // The border is a single color per palette and is not animated.
  val borderWithOpacity = palette.border.multiplyAlpha(opacity)
  val textWithOpacity = textColor.multiplyAlpha(opacity)
  // closable is masked by !checkable because checkable tags never draw the close button, so
  // padding must not reserve room for it.
  val padding = nativeTagPadding(
    height = spec.height,
    round = round,
    closable = closable && !checkable,
    hasLeading = icon != null || avatar != null,
  )
  // mergedChecked is a key so the lambda always negates the value currently shown. Internal state
  // is written only when uncontrolled; a controlled tag keeps showing its old value until the
  // caller passes a new checked. onClick runs after the checked callbacks and also for
  // non-checkable tags.
  val updateChecked: () -> Unit = remember(onClick, onCheckedChange, onUpdateChecked, checkable, disabled, mergedChecked, checkedIsControlled) {
    {
      if (checkable && !disabled) {
        val nextChecked = !mergedChecked
        if (!checkedIsControlled) internalChecked = nextChecked
        onUpdateChecked?.invoke(nextChecked)
        onCheckedChange?.invoke(nextChecked)
      }
      onClick?.invoke()
    }
  }

  Box(
    modifier = modifier
      .background(backgroundWithOpacity, shape)
      .then(
        if (clickable) {
          // indication is null, so press feedback comes only from the animated palette colors.
          Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = updateChecked,
          )
        } else {
          Modifier
        },
      )
      .then(if (checkable && !disabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
      .height(spec.height)
      .defaultMinSize(minHeight = spec.height),
    contentAlignment = Alignment.TopStart,
  ) {
    Row(
      modifier = Modifier
        .height(spec.height)
        .padding(padding),
      horizontalArrangement = Arrangement.spacedBy(0.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Only the icon gets the tag text color as content color; the avatar keeps its own colors.
      // The slot is height minus 8 dp, e.g. 20 dp in a 28 dp tag, and on round tags its start
      // margin is -10 dp.
      if (icon != null) {
        CompositionLocalProvider(LocalContentColor provides textWithOpacity) {
          // Round tags pull the leading slot into the rounded start padding.
          NativeTagLeadingSlot(
            size = spec.height - 8.dp,
            marginStart = if (round) -((spec.height - 8.dp) / 2) else 0.dp,
            marginEnd = 4.dp,
            content = icon,
          )
        }
      } else if (avatar != null) {
        // The avatar gets a wider 6 dp end gap and receives the round flag through
        // LocalNativeAvatarTagRound.
        NativeTagLeadingSlot(
          size = spec.height - 8.dp,
          marginStart = if (round) -((spec.height - 8.dp) / 2) else 0.dp,
          marginEnd = 6.dp,
          content = {
            CompositionLocalProvider(LocalNativeAvatarTagRound provides round) {
              avatar()
            }
          },
        )
      }
      // Wraps the caller's content so NativeTagText inside it picks up the resolved color, size
      // and weight.
      ProvideNativeTagText(
        textColor = textWithOpacity,
        fontSize = spec.fontSize,
        strong = strong,
        strongWeight = tokens.fontWeightStrong,
        content = content,
      )
      // The same !checkable guard as the padding above, so layout and drawing agree.
      if (!checkable && closable) {
        NativeTagClose(
          buttonSize = spec.closeSize,
          iconSize = spec.closeIconSize,
          borderRadius = if (round) spec.closeSize / 2 else tokens.closeBorderRadius,
          iconColor = palette.closeIcon,
          background = palette.closeBackground,
          disabled = disabled,
          opacity = opacity,
          onClick = remember(onClose, onClick, disabled, triggerClickOnClose) {
            {
              // onClose always runs before the optional onClick. A disabled tag ignores the close
              // tap even though its button still renders.
              if (!disabled) {
                onClose?.invoke()
                if (triggerClickOnClose) onClick?.invoke()
              }
            }
          },
        )
      }
    }
    // Drawn after the Row so the stroke paints over the content; bordered has no effect on
    // checkable tags.
    if (!checkable && resolvedBordered) {
      NativeTagBorder(
        color = borderWithOpacity,
        radius = if (round) spec.height / 2 else tokens.borderRadius,
      )
    }
  }
}

/**
 * Strokes a 1 dp outline centered half a stroke inside the bounds so none of it is clipped. For
 * example, at density 2 the stroke is 2 px, the inset 1 px, and a 14 dp radius becomes 27 px.
 * Width, height and radius are clamped at zero for tiny or empty boxes.
 */
@Composable
private fun BoxScope.NativeTagBorder(
  color: Color,
  radius: Dp,
) {
  Canvas(Modifier.matchParentSize()) {
    val strokePx = 1.dp.toPx()
    val inset = strokePx / 2f
    val radiusPx = max(radius.toPx() - inset, 0f)
    drawRoundRect(
      color = color,
      topLeft = Offset(inset, inset),
      size = Size(max(size.width - strokePx, 0f), max(size.height - strokePx, 0f)),
      cornerRadius = CornerRadius(radiusPx, radiusPx),
      style = Stroke(width = strokePx),
    )
  }
}

/**
 * Centers the leading content in a fixed square, with margins that may be negative.
 */
@Composable
private fun NativeTagLeadingSlot(
  size: Dp,
  marginStart: Dp,
  marginEnd: Dp,
  content: @Composable () -> Unit,
) {
  Box(
    modifier = Modifier
      .nativeTagHorizontalMargin(marginStart, marginEnd)
      .size(size),
    contentAlignment = Alignment.Center,
  ) {
    content()
  }
}

// Horizontal margins that may be negative, which padding does not allow.
private fun Modifier.nativeTagHorizontalMargin(
  marginStart: Dp,
  marginEnd: Dp,
): Modifier = layout { measurable, constraints ->
  val placeable = measurable.measure(constraints)
  val startPx = marginStart.roundToPx()
  val endPx = marginEnd.roundToPx()
  // A negative start margin shrinks the reported width, so the next Row child moves left. E.g. a
  // 20 px child with -10 px start and 4 px end reports 14 px. The width is clamped at zero.
  val width = max(placeable.width + startPx + endPx, 0)
  layout(width, placeable.height) {
    // A negative offset draws the child outside the slot's start edge; placeRelative mirrors the
    // offset in right-to-left layouts.
    placeable.placeRelative(startPx, 0)
  }
}

/**
 * strong uses the theme's numeric weight token; otherwise the weight is Normal.
 */
@Composable
private fun ProvideNativeTagText(
  textColor: Color,
  fontSize: androidx.compose.ui.unit.TextUnit,
  strong: Boolean,
  strongWeight: Int,
  content: @Composable () -> Unit,
) {
  CompositionLocalProvider(
    LocalNativeTagTextStyle provides NativeTagTextStyle(
      color = textColor,
      fontSize = fontSize,
      fontWeight = if (strong) FontWeight(strongWeight) else FontWeight.Normal,
    ),
  ) {
    content()
  }
}

/**
 * Kept to one line with an ellipsis, and line height is set equal to font size so the text fits
 * tightly inside the fixed tag height.
 */
@Composable
public fun NativeTagText(
  text: String,
  modifier: Modifier = Modifier,
) {
  val style = LocalNativeTagTextStyle.current
  Text(
    text = text,
    modifier = modifier,
    color = style.color,
    fontSize = style.fontSize,
    fontWeight = style.fontWeight,
    lineHeight = style.fontSize,
    overflow = TextOverflow.Ellipsis,
    maxLines = 1,
  )
}

/**
 * Has its own interaction source and visual state, so its colors follow the pointer over the
 * button itself rather than over the whole tag.
 */
@Composable
private fun NativeTagClose(
  buttonSize: Dp,
  iconSize: Dp,
  borderRadius: Dp,
  iconColor: NativeInteractionColors,
  background: NativeInteractionColors,
  disabled: Boolean,
  opacity: Float,
  onClick: () -> Unit,
) {
  val motion = NativeThemeDefaults.motion
  val interactionSource = remember { MutableInteractionSource() }
  val isHovered by interactionSource.collectIsHoveredAsState()
  val isPressed by interactionSource.collectIsPressedAsState()
  val state = when {
    disabled -> NativeTagVisualState.Disabled
    isPressed -> NativeTagVisualState.Pressed
    isHovered -> NativeTagVisualState.Hover
    else -> NativeTagVisualState.Rest
  }
  // Unlike NativeTag, opacity is folded into the target before animating, so the fade is part of
  // the transition.
  val animatedBackground by animateColorAsState(
    targetValue = background.colorFor(state).multiplyAlpha(opacity),
    animationSpec = tween(motion.durationMid, easing = NativeTagEasing),
    label = "nativeTagCloseBackground",
  )
  val animatedIconColor by animateColorAsState(
    targetValue = iconColor.colorFor(state).multiplyAlpha(opacity),
    animationSpec = tween(motion.durationMid, easing = NativeTagEasing),
    label = "nativeTagCloseIcon",
  )

  // The 4 dp start padding comes before clip and background, so the gap from the text stays
  // uncolored.
  Box(
    modifier = Modifier
      .padding(start = 4.dp)
      .size(buttonSize)
      .clip(RoundedCornerShape(borderRadius))
      .background(animatedBackground)
      .then(
        if (!disabled && onClick != null) {
          Modifier
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand)
        } else {
          Modifier
        },
      ),
    contentAlignment = Alignment.Center,
  ) {
    // Draws an X as two round-capped diagonals inset 28% of the shorter side; a 12 dp icon runs
    // each line from about 3.36 dp to 8.64 dp.
    Canvas(Modifier.size(iconSize)) {
      val inset = size.minDimension * 0.28f
      drawLine(
        color = animatedIconColor,
        start = Offset(inset, inset),
        end = Offset(size.width - inset, size.height - inset),
        strokeWidth = 1.25.dp.toPx(),
        cap = StrokeCap.Round,
      )
      drawLine(
        color = animatedIconColor,
        start = Offset(size.width - inset, inset),
        end = Offset(inset, size.height - inset),
        strokeWidth = 1.25.dp.toPx(),
        cap = StrokeCap.Round,
      )
    }
  }
}

/**
 * Per-size dimensions chosen by nativeTagSpec and read by NativeTag for layout and the close
 * button.
 */
private data class NativeTagSpec(
  val height: Dp,
  val fontSize: androidx.compose.ui.unit.TextUnit,
  val closeSize: Dp,
  val closeIconSize: Dp,
)

/**
 * Background, text and close colors vary by interaction state, while the border stays one color.
 */
private data class NativeTagPalette(
  val background: NativeInteractionColors,
  val border: Color,
  val text: NativeInteractionColors,
  val closeIcon: NativeInteractionColors,
  val closeBackground: NativeInteractionColors,
)

/**
 * Disabled maps to the rest colors in colorFor; the dimming comes from opacity instead.
 */
private enum class NativeTagVisualState {
  Rest,
  Hover,
  Pressed,
  Disabled,
}

/**
 * Carried to NativeTagText through LocalNativeTagTextStyle.
 */
private data class NativeTagTextStyle(
  val color: Color,
  val fontSize: androidx.compose.ui.unit.TextUnit,
  val fontWeight: FontWeight,
)

/**
 * Shared by every color animation in the tag and its close button.
 */
private val NativeTagEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * The default is used when NativeTagText is composed outside any NativeTag.
 */
private val LocalNativeTagTextStyle = staticCompositionLocalOf {
  NativeTagTextStyle(
    color = Color.Unspecified,
    fontSize = 12.sp,
    fontWeight = FontWeight.Normal,
  )
}

/**
 * Disabled deliberately reuses rest because NativeInteractionColors has only three slots.
 */
private fun NativeInteractionColors.colorFor(state: NativeTagVisualState): Color = when (state) {
  NativeTagVisualState.Rest -> rest
  NativeTagVisualState.Hover -> hover
  NativeTagVisualState.Pressed -> pressed
  NativeTagVisualState.Disabled -> rest
}

/**
 * The factor is clamped to 0..1, so this can only fade: alpha 0.8 with factor 0.5 gives 0.4, and
 * factor 2 leaves the color unchanged.
 */
private fun Color.multiplyAlpha(factor: Float): Color = copy(alpha = alpha * factor.coerceIn(0f, 1f))

/**
 * Pulls the four size-specific tokens matching the requested size.
 */
private fun nativeTagSpec(
  tokens: NativeTagTokens,
  size: NativeSize,
): NativeTagSpec = when (size) {
  NativeSize.Tiny -> NativeTagSpec(
    height = tokens.heightTiny,
    fontSize = tokens.fontSizeTiny,
    closeSize = tokens.closeSizeTiny,
    closeIconSize = tokens.closeIconSizeTiny,
  )
  NativeSize.Small -> NativeTagSpec(
    height = tokens.heightSmall,
    fontSize = tokens.fontSizeSmall,
    closeSize = tokens.closeSizeSmall,
    closeIconSize = tokens.closeIconSizeSmall,
  )
  NativeSize.Medium -> NativeTagSpec(
    height = tokens.heightMedium,
    fontSize = tokens.fontSizeMedium,
    closeSize = tokens.closeSizeMedium,
    closeIconSize = tokens.closeIconSizeMedium,
  )
  NativeSize.Large -> NativeTagSpec(
    height = tokens.heightLarge,
    fontSize = tokens.fontSizeLarge,
    closeSize = tokens.closeSizeLarge,
    closeIconSize = tokens.closeIconSizeLarge,
  )
}

/**
 * The first matching branch wins, so closable outranks a leading slot. For a 24 dp tag: round and
 * closable gives 8 dp start and 6 dp end; round with a leading slot gives 12 and 8; plain round
 * gives 8 on both sides. Square tags always use 7 dp.
 */
private fun nativeTagPadding(
  height: Dp,
  round: Boolean,
  closable: Boolean,
  hasLeading: Boolean,
): PaddingValues = when {
  round && closable -> PaddingValues(start = height / 3, end = height / 4)
  round && hasLeading -> PaddingValues(start = height / 2, end = height / 3)
  round -> PaddingValues(horizontal = height / 3)
  else -> PaddingValues(horizontal = 7.dp)
}

/**
 * Checkable tags ignore type, custom color and bordered, and get a transparent border and close
 * colors.
 */
private fun resolveNativeTagPalette(
  tokens: NativeTagTokens,
  type: NativeTagType,
  customColor: NativeTagColor?,
  bordered: Boolean,
  checkable: Boolean,
  checked: Boolean,
): NativeTagPalette {
  if (checkable) {
    return NativeTagPalette(
      background = if (checked) tokens.checkedBackground else tokens.checkableBackground,
      border = Color.Transparent,
      text = if (checked) {
        // The checked text color is the same in every interaction state.
        NativeInteractionColors(tokens.checkedText, tokens.checkedText, tokens.checkedText)
      } else {
        tokens.checkableText
      },
      closeIcon = NativeInteractionColors(Color.Transparent, Color.Transparent, Color.Transparent),
      closeBackground = NativeInteractionColors(Color.Transparent, Color.Transparent, Color.Transparent),
    )
  }

  val typeTokens = when (type) {
    NativeTagType.Default -> tokens.default
    NativeTagType.Primary -> tokens.primary
    NativeTagType.Success -> tokens.success
    NativeTagType.Info -> tokens.info
    NativeTagType.Warning -> tokens.warning
    NativeTagType.Error -> tokens.error
  }
  // A custom color wins outright; the bordered variant is chosen only from type tokens.
  val background = customColor?.color ?: if (bordered) typeTokens.colorBordered else typeTokens.color
  val border = customColor?.borderColor ?: typeTokens.border
  val text = customColor?.textColor ?: typeTokens.text
  // Background and text repeat one color for all states, so only the close button visibly reacts
  // to hover and press. A custom text color replaces every close icon state, while the close
  // background always comes from type tokens.
  return NativeTagPalette(
    background = NativeInteractionColors(background, background, background),
    border = border,
    text = NativeInteractionColors(text, text, text),
    closeIcon = NativeInteractionColors(
      rest = customColor?.textColor ?: typeTokens.closeIcon,
      hover = customColor?.textColor ?: typeTokens.closeIconHover,
      pressed = customColor?.textColor ?: typeTokens.closeIconPressed,
    ),
    closeBackground = NativeInteractionColors(
      rest = Color.Transparent,
      hover = typeTokens.closeColorHover,
      pressed = typeTokens.closeColorPressed,
    ),
  )
}
