/*
 * Renders a dismissible alert box whose colors come from a per-type tone picked out of the theme's
 * alert tokens. The string overload wraps its text in a Text and forwards to the slot overload.
 * That overload owns the visible flag, hides the alert only when onClose agrees, and passes
 * visibility to NativeCollapseTransition. NativeAlertSurface lays out an optional icon, an
 * optional close button and a title/content column inside one Box, with padding sized so the text
 * clears both. Default icons and the close cross are drawn on a Canvas from fractions of the
 * canvas size, with stroke widths in raw pixels.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeAlertTokens
import xyz.valmevex.compose.nativeui.theme.NativeAlertToneTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Alert surface with type semantics, optional icon,
 * optional title + content body, optional close button, and collapse transition.
 *
 * Use the string `text` overload for the common description-only case, or the slot
 * overload below when you need a title/description layout.
 */
@Composable
fun NativeAlert(
    text: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    type: NativeAlertType = NativeAlertType.Default,
    bordered: Boolean = true,
    closable: Boolean = false,
    showIcon: Boolean = true,
    onClose: () -> Boolean = { true },
    onAfterLeave: () -> Unit = {},
    icon: (@Composable () -> Unit)? = null,
) {
    // Everything except the body passes through unchanged; the string becomes the content slot, so
    // there is no header slot, and the title row appears only when title is non-empty.
    NativeAlert(
        modifier = modifier,
        title = title,
        type = type,
        bordered = bordered,
        closable = closable,
        showIcon = showIcon,
        onClose = onClose,
        onAfterLeave = onAfterLeave,
        icon = icon,
    ) {
        Text(text)
    }
}

/**
 * Alert with composable header and content slots.
 */
@Composable
fun NativeAlert(
    modifier: Modifier = Modifier,
    title: String? = null,
    type: NativeAlertType = NativeAlertType.Default,
    bordered: Boolean = true,
    closable: Boolean = false,
    showIcon: Boolean = true,
    onClose: () -> Boolean = { true },
    onAfterLeave: () -> Unit = {},
    icon: (@Composable () -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.alert
    val tone = nativeAlertTone(tokens, type)
    // Starts true and is only ever set false, so a closed alert stays closed while this call stays
    // in the composition; nothing here shows it again.
    var visible by remember { mutableStateOf(true) }
    val duration = NativeThemeDefaults.motion.durationMid

    // Keyed on visible, so the wait starts once the alert is hidden; it waits the same duration
    // passed to NativeCollapseTransition before calling onAfterLeave. If the alert leaves the
    // composition during the wait, the coroutine is cancelled and onAfterLeave is not called.
    LaunchedEffect(visible, duration) {
        if (!visible) {
            delay(duration.toLong())
            onAfterLeave()
        }
    }

    // onClose acts as a veto: returning false leaves the alert shown. Remembered on onClose, so
    // the surface keeps the same lambda until the caller passes a new onClose.
    val handleClose = remember(onClose) {
        {
            if (onClose()) {
                visible = false
            }
        }
    }

    NativeCollapseTransition(
        show = visible,
        durationMillis = duration,
    ) {
        NativeAlertSurface(
            modifier = modifier,
            tokens = tokens,
            tone = tone,
            type = type,
            title = title,
            bordered = bordered,
            closable = closable,
            showIcon = showIcon,
            icon = icon,
            header = header,
            content = content,
            onClose = handleClose,
        )
    }
}

@Composable
private fun NativeAlertSurface(
    modifier: Modifier,
    tokens: NativeAlertTokens,
    tone: NativeAlertToneTokens,
    type: NativeAlertType,
    title: String?,
    bordered: Boolean,
    closable: Boolean,
    showIcon: Boolean,
    icon: (@Composable () -> Unit)?,
    header: (@Composable () -> Unit)?,
    content: (@Composable ColumnScope.() -> Unit)?,
    onClose: () -> Unit,
) {
    val shape = RoundedCornerShape(tokens.borderRadius)
    // With an icon, the start inset covers the whole icon column (start margin, icon, end margin),
    // so text begins to the right of the icon; without one, the usual padding applies.
    val iconStartPadding = if (showIcon) {
        tokens.iconMarginStart + tokens.iconSize + tokens.iconMarginEnd
    } else {
        tokens.padding
    }
    // Only a closable alert with no title row reserves the close button's width, plus 2.dp, for
    // the whole column; with a title row, only the title box makes room, and the content may run
    // beneath the button.
    val rightPadding = if (closable && header == null && title.isNullOrEmpty()) {
        tokens.padding + tokens.closeSize + 2.dp
    } else {
        tokens.padding
    }

    // Icon and close button are siblings of the column in this Box rather than children of it; the
    // column's padding, not layout order, keeps the text off them.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(tone.color, shape)
            .then(
                if (bordered) Modifier.border(1.dp, tone.borderColor, shape) else Modifier,
            ),
    ) {
        if (showIcon) {
            NativeAlertIconContainer(
                tokens = tokens,
                tone = tone,
                type = type,
                icon = icon,
            )
        }

        if (closable) {
            NativeAlertCloseButton(
                tokens = tokens,
                tone = tone,
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = tokens.closeMarginTop, end = tokens.closeMarginEnd),
            )
        }

        Column(
            modifier = Modifier.padding(
                PaddingValues(
                    start = iconStartPadding,
                    top = tokens.padding,
                    end = rightPadding,
                    bottom = tokens.padding,
                ),
            ),
        ) {
            // A header slot wins over title; an empty title string counts as no title.
            val hasTitle = header != null || !title.isNullOrEmpty()
            if (hasTitle) {
                // The extra end padding of closeSize + 4.dp applies only when closable and keeps
                // the title text from running under the close button.
                Box(
                    modifier = Modifier.padding(
                        end = if (closable) tokens.closeSize + 4.dp else 0.dp,
                    ),
                ) {
                    // Color is set as LocalContentColor for non-Text children of a header slot,
                    // and also inside the merged style for Text; the merge keeps any caller style
                    // fields not set here.
                    CompositionLocalProvider(LocalContentColor provides tone.titleTextColor) {
                        ProvideTextStyle(
                            value = LocalTextStyle.current.merge(
                                TextStyle(
                                    color = tone.titleTextColor,
                                    fontSize = tokens.titleFontSize,
                                    fontWeight = FontWeight(tokens.titleFontWeight),
                                    lineHeight = tokens.titleLineHeight,
                                ),
                            ),
                        ) {
                            if (header != null) header() else Text(title.orEmpty())
                        }
                    }
                }
            }
            if (content != null) {
                // The gap below the title appears only when there is a title row, so a body-only
                // alert starts right at the top padding.
                Column(
                    modifier = Modifier.padding(
                        top = if (hasTitle) tokens.titleContentGap else 0.dp,
                    ),
                ) {
                    CompositionLocalProvider(LocalContentColor provides tone.contentTextColor) {
                        ProvideTextStyle(
                            value = LocalTextStyle.current.merge(
                                TextStyle(
                                    color = tone.contentTextColor,
                                    fontSize = tokens.fontSize,
                                    lineHeight = tokens.lineHeight,
                                ),
                            ),
                        ) {
                            content()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BoxScope.NativeAlertIconContainer(
    tokens: NativeAlertTokens,
    tone: NativeAlertToneTokens,
    type: NativeAlertType,
    icon: (@Composable () -> Unit)?,
) {
    // Pinned to the top start and sized by iconSize, matching the start inset computed in
    // NativeAlertSurface so the text begins past it.
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(
                start = tokens.iconMarginStart,
                top = tokens.iconMarginTop,
            )
            .size(tokens.iconSize),
        contentAlignment = Alignment.Center,
    ) {
        // A custom icon reads tone.iconColor through LocalContentColor; the default icon is given
        // the color directly.
        CompositionLocalProvider(LocalContentColor provides tone.iconColor) {
            if (icon != null) {
                icon()
            } else {
                NativeAlertDefaultIcon(type = type, color = tone.iconColor)
            }
        }
    }
}

@Composable
private fun NativeAlertDefaultIcon(
    type: NativeAlertType,
    color: Color,
) {
    // The Default type draws nothing, yet the container box and its start inset are still reserved
    // when showIcon is true.
    if (type == NativeAlertType.Default) return
    // Remembered on type and color, so the Canvas gets the same draw lambda across recompositions.
    val onDraw: DrawScope.() -> Unit = remember(type, color) {
        { drawDefaultIcon(type, color) }
    }
    // The fixed 24.dp size does not follow tokens.iconSize; the container centers it.
    androidx.compose.foundation.Canvas(
        modifier = Modifier.size(24.dp),
        onDraw = onDraw,
    )
}

@Composable
private fun NativeAlertCloseButton(
    tokens: NativeAlertTokens,
    tone: NativeAlertToneTokens,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // Pressed takes precedence over hovered; each color change animates over 150 ms with
    // NativeAlertEasing.
    val iconColor by animateColorAsState(
        targetValue = when {
            pressed -> tone.closeIconColorPressed
            hovered -> tone.closeIconColorHover
            else -> tone.closeIconColor
        },
        animationSpec = tween(150, easing = NativeAlertEasing),
        label = "nativeAlertCloseIcon",
    )
    // The background is transparent at rest, so only the cross shows until the button is hovered
    // or pressed.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            pressed -> tone.closeColorPressed
            hovered -> tone.closeColorHover
            else -> Color.Transparent
        },
        animationSpec = tween(150, easing = NativeAlertEasing),
        label = "nativeAlertCloseBackground",
    )
    // Keyed on the animated color, so a new draw lambda is made on each frame while the color
    // animates.
    val iconOnDraw: DrawScope.() -> Unit = remember(iconColor) {
        { drawCloseIcon(iconColor) }
    }

    // indication is null, so the animated colors are the only press feedback; the hand cursor
    // marks the button as clickable on pointer devices.
    Box(
        modifier = modifier
            .size(tokens.closeSize)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(tokens.borderRadius),
            )
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        androidx.compose.foundation.Canvas(
            modifier = Modifier.size(tokens.closeIconSize),
            onDraw = iconOnDraw,
        )
    }
}

/**
 * These are the same control points as Compose's FastOutSlowInEasing: a quick start and a long,
 * gentle settle.
 */
private val NativeAlertEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/**
 * Exhaustive when: a new NativeAlertType fails to compile until it is given a tone here.
 */
private fun nativeAlertTone(tokens: NativeAlertTokens, type: NativeAlertType): NativeAlertToneTokens = when (type) {
    NativeAlertType.Default -> tokens.defaultTone
    NativeAlertType.Success -> tokens.successTone
    NativeAlertType.Info -> tokens.infoTone
    NativeAlertType.Warning -> tokens.warningTone
    NativeAlertType.Error -> tokens.errorTone
}

private fun DrawScope.drawDefaultIcon(type: NativeAlertType, color: Color) {
    // Widths are in pixels, not dp, so strokes keep the same pixel thickness at every density
    // while the shapes scale with the canvas.
    val stroke = Stroke(width = 2.2f, cap = StrokeCap.Round)
    val w = size.width
    val h = size.height
    when (type) {
        NativeAlertType.Success -> {
            // The radius is minDimension / 2.4; on a 24-pixel canvas that is 10, and with half the
            // 2.2 stroke outside it the ring reaches 11.1, inside the 12-pixel half-width.
            drawCircle(color = color, radius = size.minDimension / 2.4f, style = stroke)
            // Two segments share the point (0.45, 0.67) to form a check; on a 24-pixel canvas they
            // run from (7.2, 12.48) to (10.8, 16.08) to (17.28, 8.64).
            drawLine(
                color = color,
                start = Offset(w * 0.30f, h * 0.52f),
                end = Offset(w * 0.45f, h * 0.67f),
                strokeWidth = 2.4f,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = color,
                start = Offset(w * 0.45f, h * 0.67f),
                end = Offset(w * 0.72f, h * 0.36f),
                strokeWidth = 2.4f,
                cap = StrokeCap.Round,
            )
        }
        NativeAlertType.Info -> {
            drawCircle(color = color, radius = size.minDimension / 2.4f, style = stroke)
            // The dot's centre is at 0.34 of the height, and the stem runs from 0.47 to 0.70,
            // leaving a gap between them.
            drawCircle(
                color = color,
                radius = 1.5f,
                center = Offset(w / 2f, h * 0.34f),
            )
            drawLine(
                color = color,
                start = Offset(w / 2f, h * 0.47f),
                end = Offset(w / 2f, h * 0.70f),
                strokeWidth = 2.4f,
                cap = StrokeCap.Round,
            )
        }
        NativeAlertType.Warning -> {
            val apex = Offset(w / 2f, h * 0.17f)
            val left = Offset(w * 0.18f, h * 0.78f)
            val right = Offset(w * 0.82f, h * 0.78f)
            // The triangle is three separate lines, and their round caps fill the corners where a
            // joined path would otherwise be needed.
            drawLine(color, apex, left, strokeWidth = 2.2f, cap = StrokeCap.Round)
            drawLine(color, left, right, strokeWidth = 2.2f, cap = StrokeCap.Round)
            drawLine(color, right, apex, strokeWidth = 2.2f, cap = StrokeCap.Round)
            drawLine(
                color = color,
                start = Offset(w / 2f, h * 0.38f),
                end = Offset(w / 2f, h * 0.58f),
                strokeWidth = 2.2f,
                cap = StrokeCap.Round,
            )
            // The exclamation dot at 0.68 sits below the bar, which ends at 0.58.
            drawCircle(color = color, radius = 1.4f, center = Offset(w / 2f, h * 0.68f))
        }
        NativeAlertType.Error -> {
            drawCircle(color = color, radius = size.minDimension / 2.4f, style = stroke)
            // The cross spans 0.36 to 0.64 on each axis, well inside the ring.
            drawLine(
                color = color,
                start = Offset(w * 0.36f, h * 0.36f),
                end = Offset(w * 0.64f, h * 0.64f),
                strokeWidth = 2.4f,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = color,
                start = Offset(w * 0.64f, h * 0.36f),
                end = Offset(w * 0.36f, h * 0.64f),
                strokeWidth = 2.4f,
                cap = StrokeCap.Round,
            )
        }
        // Never reached from NativeAlertDefaultIcon, which returns early for Default; the branch
        // only keeps the when exhaustive.
        NativeAlertType.Default -> Unit
    }
}

/**
 * Internal, so other components in the module can reuse the same cross.
 */
internal fun DrawScope.drawCloseIcon(color: Color) {
    // The inset is 28% of the shorter side on each edge; on a 12-pixel canvas the cross runs from
    // 3.36 to 8.64 on both axes.
    val padding = size.minDimension * 0.28f
    drawLine(
        color = color,
        start = Offset(padding, padding),
        end = Offset(size.width - padding, size.height - padding),
        strokeWidth = 1.7f,
        cap = StrokeCap.Round,
    )
    drawLine(
        color = color,
        start = Offset(size.width - padding, padding),
        end = Offset(padding, size.height - padding),
        strokeWidth = 1.7f,
        cap = StrokeCap.Round,
    )
}
