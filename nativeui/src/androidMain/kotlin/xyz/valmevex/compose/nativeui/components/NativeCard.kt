/*
 * Draws a themed card as a vertical stack: an optional cover, a header row, the always-present
 * content block, and optional footer and action strips, all clipped to one rounded shape. Explicit
 * arguments win over the theme's card defaults, which win over fixed fallbacks, and the chosen
 * size picks one padding set that every section reuses. Hover on the card and hover or press on
 * the close button each come from their own interaction source and drive animated colors and
 * elevation. Segmentation flags decide which sections get a top divider, drawn by a private
 * modifier that strokes only the top edge.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.CubicBezierEasing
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeCardSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativeui.theme.nativeThemeColorAnimationSpec

/** Card container with optional cover, header, footer and action areas. */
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
    content: @Composable ColumnScope.() -> Unit,
) {
    NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val semanticTokens = NativeThemeDefaults.semantic.card
    val cardDefaults = NativeThemeDefaults.componentDefaults.card
    // Resolution order is argument, then the theme's card defaults, then a fixed value; for
    // example, with size = null and no card defaults the card falls back to Medium.
    val resolvedSize = size ?: cardDefaults?.size ?: NativeCardSize.Medium
    // Same order as size, except the last fallback is true, so a card is bordered unless told
    // otherwise.
    val resolvedBordered = bordered ?: cardDefaults?.bordered ?: true
    val shape = RoundedCornerShape(metrics.radiusMedium)
    // The same source feeds both the hoverable modifier and the hovered state below; with
    // hoverable false the modifier is disabled, so hovered stays false.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val durationMid = motion.durationMid
    val backgroundColor by animateColorAsState(
        targetValue = if (embedded) semanticTokens.colorEmbedded else semanticTokens.color,
        animationSpec = nativeThemeColorAnimationSpec(durationMid, NativeCardEasing),
        label = "nativeCardBackground",
    )
    // The bordered check comes first, so an unbordered card stays transparent even when targeted.
    // The border modifier is always applied and only its color changes.
    val borderColor by animateColorAsState(
        targetValue = when {
            !resolvedBordered -> Color.Transparent
            targeted -> semanticTokens.colorTarget
            else -> semanticTokens.borderColor
        },
        animationSpec = nativeThemeColorAnimationSpec(durationMid, NativeCardEasing),
        label = "nativeCardBorder",
    )
    // Elevation rises to 9.dp only while the card is hoverable and hovered, and animates back to
    // 0.dp otherwise.
    val cardElevation by animateDpAsState(
        targetValue = if (hoverable && hovered) 9.dp else 0.dp,
        animationSpec = tween(durationMid, easing = NativeCardEasing),
        label = "nativeCardShadow",
    )
    val padding = nativeCardPadding(resolvedSize)
    // The header row exists if any one of title, header, headerExtra or closable is set;
    // NativeCardContent also uses this flag to choose its top padding and divider.
    val showsHeader = title != null || header != null || headerExtra != null || closable

    // Shadow comes before background so it sits under the fill, and clip comes last so children
    // such as the cover are cut to the rounded shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .hoverable(interactionSource, enabled = hoverable)
            .shadow(cardElevation, shape, ambientColor = semanticTokens.boxShadow, spotColor = semanticTokens.boxShadow)
            .background(backgroundColor, shape)
            .border(1.dp, borderColor, shape)
            .clip(shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (cover != null) {
            // Only the top corners are rounded, which matches the card's radius because the cover
            // always sits at the top of the stack.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = metrics.radiusMedium, topEnd = metrics.radiusMedium)),
                content = cover,
            )
        }

        if (showsHeader) {
            // The same horizontal inset, padding.left, is used on both sides, and headerModifier
            // is applied before that padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(headerModifier)
                    .padding(start = padding.left, top = padding.top, end = padding.left, bottom = padding.bottom),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted inner row takes all leftover width, pushing headerExtra and the
                // close button to the trailing edge.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A custom header slot takes precedence, so title is ignored whenever header
                    // is given.
                    if (header != null) {
                        header()
                    } else if (title != null) {
                        Text(
                            text = title,
                            color = semanticTokens.titleTextColor,
                            fontSize = nativeCardTitleFontSize(resolvedSize).sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                if (headerExtra != null) {
                    headerExtra()
                }

                // The close button is shown whenever closable is true, even if onClose is null; a
                // click then does nothing.
                if (closable) {
                    NativeCardClose(
                        onClick = onClose,
                        iconColor = semanticTokens.closeIconColor,
                        iconHoverColor = semanticTokens.closeIconColorHover,
                        iconPressedColor = semanticTokens.closeIconColorPressed,
                        hoverColor = semanticTokens.closeColorHover,
                        pressedColor = semanticTokens.closeColorPressed,
                    )
                }
            }
        }

        // Content is rendered on every call, so footer and action always have a preceding section.
        NativeCardContent(
            textColor = semanticTokens.textColor,
            hasHeader = showsHeader,
            segmented = segmented.content,
            padding = padding,
            contentScrollable = contentScrollable,
            contentHeight = contentHeight,
            borderColor = semanticTokens.borderColor,
            content = content,
        )

        if (footer != null) {
            // hasPrevious is true because the content block always sits above the footer, so a
            // segmented footer always gets its divider.
            NativeCardArea(
                segmented = segmented.footer,
                padding = padding,
                borderColor = semanticTokens.borderColor,
                hasPrevious = true,
            ) {
                footer()
            }
        }

        // The action strip has its own background, and its top padding reuses padding.bottom
        // rather than padding.top.
        if (action != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (segmented.action) {
                            Modifier.border(top = 1.dp, color = semanticTokens.borderColor)
                        } else {
                            Modifier
                        },
                    )
                    .background(semanticTokens.actionColor)
                    .padding(start = padding.left, top = padding.bottom, end = padding.left, bottom = padding.bottom),
            ) {
                action()
            }
        }
    }
}

@Composable
private fun NativeCardContent(
    textColor: Color,
    hasHeader: Boolean,
    segmented: NativeCardSegment,
    padding: NativeCardPadding,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    borderColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With no segmentation and a visible header, the header's own bottom padding already separates
    // the two, so the content adds none on top; in every other case it uses padding.bottom.
    val topPadding = if (segmented == NativeCardSegment.None && hasHeader) 0.dp else padding.bottom
    // A scrollable body needs a bounded height: contentHeight if given, otherwise 220.dp.
    val contentModifier = Modifier
        .fillMaxWidth()
        .then(if (contentScrollable) Modifier.height(contentHeight ?: 220.dp) else Modifier)
        .then(
            if (segmented != NativeCardSegment.None && hasHeader) {
                Modifier.border(top = 1.dp, color = borderColor)
            } else {
                Modifier
            },
        )

    if (contentScrollable) {
        // In the scrollable branch the sized, bordered modifier goes on the scrollbar container,
        // and the inner column keeps its default modifier.
        NativeScrollbar(modifier = contentModifier) {
            NativeCardContentColumn(
                textColor = textColor,
                segmented = segmented,
                padding = padding,
                topPadding = topPadding,
                content = content,
            )
        }
    } else {
        NativeCardContentColumn(
            modifier = contentModifier,
            textColor = textColor,
            segmented = segmented,
            padding = padding,
            topPadding = topPadding,
            content = content,
        )
    }
}

@Composable
private fun NativeCardContentColumn(
    modifier: Modifier = Modifier,
    textColor: Color,
    segmented: NativeCardSegment,
    padding: NativeCardPadding,
    topPadding: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Soft segments move the side inset from padding to an outer margin.
    val horizontalPadding = if (segmented == NativeCardSegment.Soft) 0.dp else padding.left
    val marginModifier = if (segmented == NativeCardSegment.Soft) {
        Modifier.padding(horizontal = padding.left)
    } else {
        Modifier
    }
    // The incoming modifier, which may carry the divider, comes before the margin, so the divider
    // spans the full width while the margin and padding inset only the children.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(marginModifier)
            .padding(start = horizontalPadding, top = topPadding, end = horizontalPadding, bottom = padding.bottom),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Text inside content inherits the card's text color unless it sets its own.
        ProvideNativeTextColor(textColor) {
            content()
        }
    }
}

@Composable
private fun NativeCardArea(
    segmented: NativeCardSegment,
    padding: NativeCardPadding,
    borderColor: Color,
    hasPrevious: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    // Same rule as in NativeCardContentColumn: Soft shifts the side inset from inner padding to an
    // outer margin.
    val horizontalPadding = if (segmented == NativeCardSegment.Soft) 0.dp else padding.left
    val marginModifier = if (segmented == NativeCardSegment.Soft) {
        Modifier.padding(horizontal = padding.left)
    } else {
        Modifier
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (segmented != NativeCardSegment.None && hasPrevious) {
                    Modifier.border(top = 1.dp, color = borderColor)
                } else {
                    Modifier
                },
            )
            .then(marginModifier)
            .padding(
                start = horizontalPadding,
                top = if (segmented == NativeCardSegment.None) 0.dp else padding.bottom,
                end = horizontalPadding,
                bottom = padding.bottom,
            ),
        content = content,
    )
}

@Composable
private fun NativeCardClose(
    onClick: (() -> Unit)?,
    iconColor: Color,
    iconHoverColor: Color,
    iconPressedColor: Color,
    hoverColor: Color,
    pressedColor: Color,
) {
    val motion = NativeThemeDefaults.motion
    val metrics = NativeThemeDefaults.metrics
    val durationMid = motion.durationMid
    // One source is shared by hoverable and clickable, so both hovered and pressed below are
    // observed from it.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // Pressed is checked before hovered, so a press shows the pressed color even while the pointer
    // also hovers.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            pressed -> pressedColor
            hovered -> hoverColor
            else -> Color.Transparent
        },
        animationSpec = tween(durationMid, easing = NativeCardEasing),
        label = "nativeCardCloseBackground",
    )
    // Uses the same pressed-then-hovered priority as the background, so the icon and its backdrop
    // change together.
    val currentIconColor by animateColorAsState(
        targetValue = when {
            pressed -> iconPressedColor
            hovered -> iconHoverColor
            else -> iconColor
        },
        animationSpec = tween(durationMid, easing = NativeCardEasing),
        label = "nativeCardCloseIcon",
    )

    // A fixed 22.dp hit area; indication is null, so the animated colors above are the only press
    // feedback.
    Box(
        modifier = Modifier
            .size(22.dp)
            .background(backgroundColor, RoundedCornerShape(metrics.radiusSmall))
            .hoverable(interactionSource)
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick?.invoke() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Inside the 18.dp canvas, the 5.5.dp inset puts each stroke between 5.5.dp and 12.5.dp on
        // both axes, giving a 7.dp-square cross centred in the box.
        Canvas(modifier = Modifier.size(18.dp)) {
            // Two diagonal strokes forming the close cross.
            val inset = 5.5.dp.toPx()
            val stroke = 1.8.dp.toPx()
            drawLine(
                color = currentIconColor,
                start = Offset(inset, inset),
                end = Offset(size.width - inset, size.height - inset),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = currentIconColor,
                start = Offset(size.width - inset, inset),
                end = Offset(inset, size.height - inset),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
    }
}

@Composable
private fun ProvideNativeTextColor(
    color: Color,
    content: @Composable () -> Unit,
) {
    // Only the color is replaced; size, weight and other text attributes come from the theme's
    // bodyMedium style.
    ProvideTextStyle(
        value = MaterialTheme.typography.bodyMedium.copy(color = color),
        content = content,
    )
}

/**
 * Each size maps to one padding set, shared by the header, content, footer and action sections;
 * larger sizes give larger insets.
 */
private fun nativeCardPadding(size: NativeCardSize): NativeCardPadding =
    when (size) {
        NativeCardSize.Small -> NativeCardPadding(12.dp, 16.dp, 12.dp)
        NativeCardSize.Medium -> NativeCardPadding(19.dp, 24.dp, 20.dp)
        NativeCardSize.Large -> NativeCardPadding(23.dp, 32.dp, 24.dp)
        NativeCardSize.Huge -> NativeCardPadding(27.dp, 40.dp, 28.dp)
    }

/**
 * Title size depends on card size: Small gives 16 and every larger size gives 18, which the caller
 * turns into sp.
 */
private fun nativeCardTitleFontSize(size: NativeCardSize): Int =
    when (size) {
        NativeCardSize.Small -> 16
        NativeCardSize.Medium, NativeCardSize.Large, NativeCardSize.Huge -> 18
    }

// Adds only a top divider line, not a full outline.
private fun Modifier.border(top: Dp, color: Color): Modifier =
    then(Modifier.drawTopBorder(top, color))

/**
 * Draws over the content after drawContent, so the line is never hidden by children drawn by this
 * node.
 */
private fun Modifier.drawTopBorder(width: Dp, color: Color): Modifier =
    drawWithContent {
        drawContent()
        val strokeWidth = width.toPx()
        // The line is centred at half the stroke width so the whole stroke lies inside the top
        // edge; for example, a 1.dp width at density 2 gives a 2px stroke centred at y = 1px.
        drawLine(
            color = color,
            start = Offset(0f, strokeWidth / 2f),
            end = Offset(size.width, strokeWidth / 2f),
            strokeWidth = strokeWidth,
        )
    }

/**
 * One easing curve shared by the card's color and elevation animations and by the close button's
 * animations, so they all move with the same acceleration profile.
 */
private val NativeCardEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
