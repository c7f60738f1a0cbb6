/*
 * Draws a small tag chip whose look comes from theme tokens and whose text, leading icon or
 * avatar, close button and border are laid out in one row. NativeTag resolves its size and border
 * setting, looks up a height and font spec, and builds a color palette from the type, custom color
 * and checked state. Background and text colors then animate toward the palette entry for the
 * current rest, hover, pressed or disabled state. Text passed as content gets the tag's color and
 * font through a static composition local that NativeTagText reads, so NativeTagText only gets tag
 * styling inside a tag. Checked state is controlled when `checked` is non-null; otherwise it lives
 * in local state seeded from defaultChecked.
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
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeInteractionColors
import xyz.valmevex.compose.nativeui.theme.NativeTagTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by every color animation in this file, so body and close button change color at the same
 * pace.
 */
private val NativeTagEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
/**
 * Fallback used when NativeTagText runs outside any tag: unspecified color, 12.sp, normal weight.
 */
private val LocalNativeTagTextStyle = staticCompositionLocalOf {
    NativeTagTextStyle(
        color = Color.Unspecified,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
    )
}

@Composable
fun NativeTag(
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
    val tagDefaults = NativeThemeDefaults.componentDefaults.tag
    // Explicit argument wins, then the theme's component defaults, then a fixed fallback; with
    // both nulls the tag is Medium and bordered.
    val resolvedSize = size ?: tagDefaults?.size ?: NativeSize.Medium
    val resolvedBordered = bordered ?: tagDefaults?.bordered ?: true
    val spec = nativeTagSpec(tokens, resolvedSize)
    // Round makes the radius half the height, giving a pill: a 28dp tall tag gets 14dp corners.
    val shape = RoundedCornerShape(if (round) spec.height / 2 else tokens.borderRadius)
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // Remembered without a key, so a later change to defaultChecked does not reset it; it is
    // ignored whenever `checked` is non-null.
    var uncontrolledChecked by remember { mutableStateOf(defaultChecked) }
    val mergedChecked = checked ?: uncontrolledChecked
    val enabled = !disabled
    // A tag that is only closable has no root click handling, and a disabled tag never takes root
    // clicks.
    val clickable = enabled && (checkable || onClick != null)
    // Order matters: disabled overrides pressed and hovered, and pressed overrides hovered.
    val state = when {
        disabled -> NativeTagVisualState.Disabled
        pressed -> NativeTagVisualState.Pressed
        hovered -> NativeTagVisualState.Hover
        else -> NativeTagVisualState.Rest
    }

    // Flips the merged value; in controlled mode only the callbacks fire, so the caller must pass
    // the new value back as `checked` or the tag stays unchanged. Both callbacks receive the same
    // value.
    fun updateChecked() {
        if (checkable && !disabled) {
            val next = !mergedChecked
            if (checked == null) uncontrolledChecked = next
            onUpdateChecked?.invoke(next)
            onCheckedChange?.invoke(next)
        }
    }

    // Toggles first, then calls onClick, so onClick sees the callbacks already fired; onClick also
    // runs for non-checkable tags.
    fun handleRootClick() {
        updateChecked()
        onClick?.invoke()
    }

    // Interaction state is not a key because the palette already holds colors for every state;
    // only the inputs that change the palette itself recompute it.
    val palette = remember(
        type,
        color,
        resolvedBordered,
        checkable,
        mergedChecked,
        tokens,
    ) {
        resolveNativeTagPalette(tokens, type, color, resolvedBordered, checkable, mergedChecked)
    }
    // The target changes with both state and palette, so hover, press and checked toggles all fade
    // over the theme's mid duration.
    val background by animateColorAsState(
        targetValue = palette.background.at(state),
        animationSpec = tween(motion.durationMid, easing = NativeTagEasing),
        label = "nativeTagBackground",
    )
    val text by animateColorAsState(
        targetValue = palette.text.at(state),
        animationSpec = tween(motion.durationMid, easing = NativeTagEasing),
        label = "nativeTagText",
    )
    // Disabled dimming is applied by multiplying each color's alpha rather than fading the whole
    // Box.
    val opacity = if (disabled) tokens.disabledOpacity else 1f
    // Height is fixed to the spec height; the background is painted in the shape but the content
    // is not clipped. Only enabled checkable tags show a hand cursor, not tags that merely have
    // onClick.
    Box(
        modifier = modifier
            .background(background.multiplyAlpha(opacity), shape)
            .then(
                if (clickable) {
                    // No ripple; feedback comes only from the color animations driven by this
                    // shared interaction source.
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = ::handleRootClick,
                    )
                } else {
                    Modifier
                },
            )
            .then(if (checkable && enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
            .height(spec.height)
            .defaultMinSize(minHeight = spec.height),
        contentAlignment = Alignment.TopStart,
    ) {
        // Close affects padding only when the close button will actually be drawn, which checkable
        // tags never do.
        Row(
            modifier = Modifier
                .height(spec.height)
                .padding(
                    nativeTagPadding(
                        height = spec.height,
                        round = round,
                        closable = closable && !checkable,
                        hasLeading = icon != null || avatar != null,
                    ),
                ),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An icon takes precedence over an avatar; at most one leading slot is shown.
            when {
                icon != null -> {
                    // Icons read LocalContentColor, so they tint with the tag text and its
                    // disabled opacity.
                    CompositionLocalProvider(LocalContentColor provides text.multiplyAlpha(opacity)) {
                        // Leading slot is 8dp smaller than the tag: 28dp tall gives 20dp. When
                        // round, the start margin of minus half that (-10dp) pulls it into the
                        // 14dp start padding, leaving 4dp to the edge.
                        val leadingSize = spec.height - 8.dp
                        NativeTagLeadingSlot(
                            size = leadingSize,
                            marginStart = if (round) -(leadingSize / 2) else 0.dp,
                            marginEnd = 4.dp,
                            content = icon,
                        )
                    }
                }

                avatar != null -> {
                    val leadingSize = spec.height - 8.dp
                    NativeTagLeadingSlot(
                        size = leadingSize,
                        marginStart = if (round) -(leadingSize / 2) else 0.dp,
                        marginEnd = 6.dp,
                    ) {
                        // The avatar content receives the round flag through this local; its color
                        // is not set here.
                        CompositionLocalProvider(LocalNativeAvatarTagRound provides round) {
                            avatar()
                        }
                    }
                }
            }
            ProvideNativeTagText(
                color = text.multiplyAlpha(opacity),
                fontSize = spec.fontSize,
                strong = strong,
                strongWeight = tokens.fontWeightStrong,
                content = content,
            )
            // Close button is never shown on checkable tags.
            if (!checkable && closable) {
                NativeTagClose(
                    buttonSize = spec.closeSize,
                    iconSize = spec.closeIconSize,
                    radius = if (round) spec.closeSize / 2 else tokens.closeBorderRadius,
                    color = palette.closeIcon,
                    background = palette.closeBackground,
                    disabled = disabled,
                    opacity = opacity,
                    onClose = {
                        if (!disabled) {
                            // Checked again here although the button ignores clicks when disabled;
                            // with triggerClickOnClose, onClick follows onClose but no toggle
                            // happens.
                            onClose?.invoke()
                            if (triggerClickOnClose) onClick?.invoke()
                        }
                    },
                )
            }
        }
        // Drawn after the row so the stroke sits over the content edges; checkable tags have no
        // border.
        if (!checkable && resolvedBordered) {
            NativeTagBorder(
                color = palette.border.multiplyAlpha(opacity),
                radius = if (round) spec.height / 2 else tokens.borderRadius,
            )
        }
    }
}

@Composable
private fun BoxScope.NativeTagBorder(
    color: Color,
    radius: Dp,
) {
    Canvas(modifier = Modifier.matchParentSize()) {
        // One dp stroke converted to pixels at the current density.
        val strokeWidth = 1.dp.toPx()
        // Inset by half the stroke so the border stays inside the bounds.
        val inset = strokeWidth / 2f
        // Corner radius shrinks by the inset so the stroke's centre line follows the outer curve:
        // 14dp at density 2 gives 28px minus 1px, 27px.
        drawRoundRect(
            color = color,
            topLeft = Offset(inset, inset),
            size = Size(
                width = (size.width - strokeWidth).coerceAtLeast(0f),
                height = (size.height - strokeWidth).coerceAtLeast(0f),
            ),
            cornerRadius = CornerRadius((radius.toPx() - inset).coerceAtLeast(0f)),
            style = Stroke(width = strokeWidth),
        )
    }
}

@Composable
private fun NativeTagLeadingSlot(
    size: Dp,
    marginStart: Dp,
    marginEnd: Dp,
    content: @Composable () -> Unit,
) {
    // Fixed-size centered box, so any icon or avatar is centered within the leading square.
    Box(
        modifier = Modifier
            .nativeTagHorizontalMargin(marginStart, marginEnd)
            .size(size),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

// Adds horizontal margins around the content; a negative start pulls it towards the start edge.
private fun Modifier.nativeTagHorizontalMargin(start: Dp, end: Dp): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // Negative start values stay negative here, which is what shifts the content left.
        val startPx = start.roundToPx()
        val endPx = end.roundToPx()
        // A negative start shrinks the reported width: a 40px child with start -20 and end 8 takes
        // 28px, clamped to zero if margins overshoot.
        val width = (placeable.width + startPx + endPx).coerceAtLeast(0)
        layout(width, placeable.height) {
            // Relative placement mirrors the offset in right-to-left layouts.
            placeable.placeRelative(startPx, 0)
        }
    }

@Composable
private fun ProvideNativeTagText(
    color: Color,
    fontSize: TextUnit,
    strong: Boolean,
    strongWeight: Int,
    content: @Composable () -> Unit,
) {
    // Strong text uses the token's numeric weight; otherwise weight is always normal.
    CompositionLocalProvider(
        LocalNativeTagTextStyle provides NativeTagTextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = if (strong) FontWeight(strongWeight) else FontWeight.Normal,
        ),
    ) {
        content()
    }
}

@Composable
fun NativeTagText(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Reads whatever the nearest tag provided, or the file's fallback outside a tag.
    val style = LocalNativeTagTextStyle.current
    // Line height equal to font size and a single ellipsized line keep text inside the fixed tag
    // height.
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

@Composable
private fun NativeTagClose(
    buttonSize: Dp,
    iconSize: Dp,
    radius: Dp,
    color: NativeInteractionColors,
    background: NativeInteractionColors,
    disabled: Boolean,
    opacity: Float,
    onClose: () -> Unit,
) {
    val motion = NativeThemeDefaults.motion
    // Own interaction source, so the close button's hover and press colors are tracked apart from
    // the tag body.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val state = when {
        disabled -> NativeTagVisualState.Disabled
        pressed -> NativeTagVisualState.Pressed
        hovered -> NativeTagVisualState.Hover
        else -> NativeTagVisualState.Rest
    }
    // Opacity is applied to the target before animating here, whereas the tag body applies it
    // after.
    val animatedBackground by animateColorAsState(
        targetValue = background.at(state).multiplyAlpha(opacity),
        animationSpec = tween(motion.durationMid, easing = NativeTagEasing),
        label = "nativeTagCloseBackground",
    )
    val animatedColor by animateColorAsState(
        targetValue = color.at(state).multiplyAlpha(opacity),
        animationSpec = tween(motion.durationMid, easing = NativeTagEasing),
        label = "nativeTagCloseIcon",
    )
    // The 4dp start padding comes before the size, so it is a gap outside the button and the
    // clickable area stays buttonSize square.
    Box(
        modifier = Modifier
            .padding(start = 4.dp)
            .size(buttonSize)
            .clip(RoundedCornerShape(radius))
            .background(animatedBackground)
            .then(
                if (!disabled) {
                    Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onClose,
                        )
                        .pointerHoverIcon(PointerIcon.Hand)
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.size(iconSize)) {
            // Each cross stroke spans the box minus 28% of the smaller side at each end: a 12dp
            // icon gets about 3.4dp insets and 5.3dp long diagonals.
            val inset = size.minDimension * 0.28f
            drawLine(
                color = animatedColor,
                start = Offset(inset, inset),
                end = Offset(this.size.width - inset, this.size.height - inset),
                strokeWidth = 1.25.dp.toPx(),
                cap = StrokeCap.Round,
            )
            drawLine(
                color = animatedColor,
                start = Offset(this.size.width - inset, inset),
                end = Offset(inset, this.size.height - inset),
                strokeWidth = 1.25.dp.toPx(),
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Disabled reuses rest colors; dimming comes only from the opacity multiplier.
 */
private fun NativeInteractionColors.at(state: NativeTagVisualState): Color = when (state) {
    NativeTagVisualState.Rest, NativeTagVisualState.Disabled -> rest
    NativeTagVisualState.Hover -> hover
    NativeTagVisualState.Pressed -> pressed
}

/**
 * Alpha is clamped to 0..1 and multiplied, so a half-transparent color at 0.5 opacity ends at 0.25
 * alpha.
 */
private fun Color.multiplyAlpha(alpha: Float): Color =
    copy(alpha = this.alpha * alpha.coerceIn(0f, 1f))

/**
 * Each size picks its four tokens together, so height, font and close button sizes always match.
 */
private fun nativeTagSpec(
    tokens: NativeTagTokens,
    size: NativeSize,
): NativeTagSpec = when (size) {
    NativeSize.Tiny -> NativeTagSpec(
        tokens.heightTiny,
        tokens.fontSizeTiny,
        tokens.closeSizeTiny,
        tokens.closeIconSizeTiny,
    )

    NativeSize.Small -> NativeTagSpec(
        tokens.heightSmall,
        tokens.fontSizeSmall,
        tokens.closeSizeSmall,
        tokens.closeIconSizeSmall,
    )

    NativeSize.Medium -> NativeTagSpec(
        tokens.heightMedium,
        tokens.fontSizeMedium,
        tokens.closeSizeMedium,
        tokens.closeIconSizeMedium,
    )

    NativeSize.Large -> NativeTagSpec(
        tokens.heightLarge,
        tokens.fontSizeLarge,
        tokens.closeSizeLarge,
        tokens.closeIconSizeLarge,
    )
}

/**
 * First match wins, so round and closable ignores the leading slot. At height 24: round closable
 * gives 8dp start and 6dp end, round with leading 12 and 8, round alone 8 both sides, non-round
 * always 7dp.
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

private fun resolveNativeTagPalette(
    tokens: NativeTagTokens,
    type: NativeTagType,
    customColor: NativeTagColor?,
    bordered: Boolean,
    checkable: Boolean,
    checked: Boolean,
): NativeTagPalette {
    // Checkable tags ignore type and custom color; border and close colors are transparent, and
    // checked text uses one color for every state.
    if (checkable) {
        return NativeTagPalette(
            background = if (checked) tokens.checkedBackground else tokens.checkableBackground,
            border = Color.Transparent,
            text = if (checked) {
                NativeInteractionColors(tokens.checkedText, tokens.checkedText, tokens.checkedText)
            } else {
                tokens.checkableText
            },
            closeIcon = NativeInteractionColors(Color.Transparent, Color.Transparent, Color.Transparent),
            closeBackground = NativeInteractionColors(Color.Transparent, Color.Transparent, Color.Transparent),
        )
    }
    val colors = when (type) {
        NativeTagType.Default -> tokens.default
        NativeTagType.Primary -> tokens.primary
        NativeTagType.Success -> tokens.success
        NativeTagType.Info -> tokens.info
        NativeTagType.Warning -> tokens.warning
        NativeTagType.Error -> tokens.error
    }
    // Custom colors override per field; otherwise bordered tags take the bordered background. Body
    // background and text repeat one color for all states, so only the close button changes on
    // hover or press.
    val background = customColor?.color ?: if (bordered) colors.colorBordered else colors.color
    val border = customColor?.borderColor ?: colors.border
    val text = customColor?.textColor ?: colors.text
    return NativeTagPalette(
        background = NativeInteractionColors(background, background, background),
        border = border,
        text = NativeInteractionColors(text, text, text),
        closeIcon = NativeInteractionColors(
            rest = customColor?.textColor ?: colors.closeIcon,
            hover = customColor?.textColor ?: colors.closeIconHover,
            pressed = customColor?.textColor ?: colors.closeIconPressed,
        ),
        closeBackground = NativeInteractionColors(
            Color.Transparent,
            colors.closeColorHover,
            colors.closeColorPressed,
        ),
    )
}
