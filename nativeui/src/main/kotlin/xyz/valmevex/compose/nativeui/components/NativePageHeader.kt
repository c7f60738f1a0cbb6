/*
 * Builds a page header as a vertical stack of optional sections: a free header slot, a main row,
 * body content and a footer. Each section appears only when supplied, and its margin is added only
 * when another section sits next to it. The main row uses a custom measure policy that measures
 * the trailing extra first and gives the remaining width to the row holding the back button,
 * avatar, title and subtitle. Nested text providers merge each part's style into the inherited
 * text style, so slot content picks up color, size and line height. The back button animates its
 * color across rest, hover and pressed states and draws a default arrow when no custom back slot
 * is given.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing for the back-button color animation, with control points (0.4, 0) and (0.2, 1): a gentle
 * start and a long deceleration toward the target color.
 */
private val NativePageHeaderEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * 通用页面 Header。
 *
 * 默认传入 `title`、`subtitle`、`extra`、`onBack` 即可保持默认布局；需要最大自定义时可以同时传入
 * `header`、`avatar`、`titleContent`、`subtitleContent`、`extraContent`、`back` 和 `footer`。
 * `content` 位于主区域下方。
 */
@Composable
fun NativePageHeader(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    extra: String? = null,
    onBack: (() -> Unit)? = null,
    header: (@Composable BoxScope.() -> Unit)? = null,
    avatar: (@Composable BoxScope.() -> Unit)? = null,
    titleContent: (@Composable BoxScope.() -> Unit)? = null,
    subtitleContent: (@Composable BoxScope.() -> Unit)? = null,
    extraContent: (@Composable BoxScope.() -> Unit)? = null,
    back: (@Composable BoxScope.() -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Tokens are read once here and passed down to every private helper, so all parts of one
    // header share the same values.
    val tokens = NativeThemeDefaults.semantic.pageHeader
    val hasHeader = header != null
    val hasBack = onBack != null
    val hasAvatar = avatar != null
    // An empty string counts as absent, the same as null, so title = "" without titleContent shows
    // no title.
    val hasTitle = !title.isNullOrEmpty() || titleContent != null
    val hasSubtitle = !subtitle.isNullOrEmpty() || subtitleContent != null
    val hasExtra = !extra.isNullOrEmpty() || extraContent != null
    // The back slot alone does not make the main row appear, because it is drawn only when onBack
    // is non-null.
    val hasMain = hasBack || hasAvatar || hasTitle || hasSubtitle || hasExtra
    val hasContent = content != null
    val hasFooter = footer != null

    // Base text style for every section; the title, subtitle and back button nest their own
    // providers inside it to override color and size.
    NativePageHeaderTextProvider(
        color = tokens.textColor,
        style = TextStyle(
            color = tokens.textColor,
            fontSize = tokens.fontSize,
            lineHeight = nativePageHeaderLineHeight(tokens.fontSize, tokens.lineHeightRatio),
        ),
    ) {
        Column(modifier = modifier) {
            if (header != null) {
                // The bottom margin is added only when something follows, so a header used alone
                // leaves no trailing gap.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (hasMain || hasContent || hasFooter) Modifier.padding(bottom = tokens.headerMarginBottom) else Modifier),
                    contentAlignment = Alignment.TopStart,
                    content = header,
                )
            }
            if (hasMain) {
                NativePageHeaderMain(
                    tokens = tokens,
                    title = title,
                    subtitle = subtitle,
                    extra = extra,
                    onBack = onBack,
                    avatar = avatar,
                    titleContent = titleContent,
                    subtitleContent = subtitleContent,
                    extraContent = extraContent,
                    back = back,
                )
            }
            // With a header but no main row, the header's bottom margin and this top margin both
            // apply, so the gap is their sum.
            if (content != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (hasHeader || hasMain) Modifier.padding(top = tokens.sectionMarginTop) else Modifier),
                    content = content,
                )
            }
            // The footer gets a top margin only when at least one section is above it; it never
            // gets a bottom margin.
            if (footer != null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (hasHeader || hasMain || hasContent) {
                                Modifier.padding(top = tokens.sectionMarginTop)
                            } else {
                                Modifier
                            },
                        ),
                    content = footer,
                )
            }
        }
    }
}

@Composable
private fun NativePageHeaderMain(
    tokens: xyz.valmevex.compose.nativeui.theme.NativePageHeaderTokens,
    title: String?,
    subtitle: String?,
    extra: String?,
    onBack: (() -> Unit)?,
    avatar: (@Composable BoxScope.() -> Unit)?,
    titleContent: (@Composable BoxScope.() -> Unit)?,
    subtitleContent: (@Composable BoxScope.() -> Unit)?,
    extraContent: (@Composable BoxScope.() -> Unit)?,
    back: (@Composable BoxScope.() -> Unit)?,
) {
    // Same test as the caller's hasExtra; it decides whether an "extra" child exists for the
    // measure policy to find.
    val hasExtra = !extra.isNullOrEmpty() || extraContent != null
    Layout(
        content = {
            Row(
                modifier = Modifier.layoutId("main"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The custom back slot is reachable only through this branch, so it is ignored
                // whenever onBack is null.
                if (onBack != null) {
                    NativePageHeaderBack(
                        tokens = tokens,
                        onBack = onBack,
                        back = back,
                    )
                }
                if (avatar != null) {
                    Box(
                        modifier = Modifier.padding(end = tokens.avatarMarginEnd),
                        contentAlignment = Alignment.TopStart,
                        content = avatar,
                    )
                }
                // Title and subtitle return early when they have nothing to show, so they take no
                // space and add no end margin.
                NativePageHeaderTitle(
                    tokens = tokens,
                    title = title,
                    titleContent = titleContent,
                )
                NativePageHeaderSubtitle(
                    tokens = tokens,
                    subtitle = subtitle,
                    subtitleContent = subtitleContent,
                )
            }
            if (hasExtra) {
                Box(
                    modifier = Modifier.layoutId("extra"),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    // A non-empty extra string takes precedence; extraContent is used only when
                    // the string is null or empty.
                    if (!extra.isNullOrEmpty()) {
                        SelectionContainer {
                            Text(
                                text = extra,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    } else if (extraContent != null) {
                        extraContent()
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        measurePolicy = remember {
            // "extra" 靠右并优先测量，"main" 占用剩余宽度；两者垂直居中
            MeasurePolicy { measurables, constraints ->
                val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
                // Loose constraints keep a parent's minimum size from stretching either child.
                // Extra is measured first against the full width, so a very wide extra can leave
                // main with zero width.
                val extraPlaceable = measurables.firstOrNull { it.layoutId == "extra" }?.measure(looseConstraints)
                val extraWidth = extraPlaceable?.width ?: 0
                // For example, a max width of 360 and an extra 80 wide give main at most 280. When
                // width is unbounded, main is also measured unbounded.
                val mainMaxWidth = if (constraints.hasBoundedWidth) {
                    (constraints.maxWidth - extraWidth).coerceAtLeast(0)
                } else {
                    constraints.maxWidth
                }
                val mainPlaceable = measurables.firstOrNull { it.layoutId == "main" }
                    ?.measure(looseConstraints.copy(maxWidth = mainMaxWidth))
                // Natural width of both children; it is used only when the incoming width is
                // unbounded.
                val contentWidth = (mainPlaceable?.width ?: 0) + extraWidth
                // With a bounded width the layout always takes the full max width, which pins
                // extra to the end edge even when main is short.
                val width = if (constraints.hasBoundedWidth) {
                    constraints.maxWidth
                } else {
                    contentWidth.coerceAtLeast(constraints.minWidth)
                }
                // The row is as tall as the taller child, clamped to the incoming height range.
                val height = maxOf(mainPlaceable?.height ?: 0, extraPlaceable?.height ?: 0)
                    .coerceIn(constraints.minHeight, constraints.maxHeight)
                layout(width, height) {
                    // Both children are centered vertically. For example, a height of 40 and a
                    // main 24 tall give y = 8. placeRelative mirrors x in right-to-left layouts,
                    // so extra moves to the start side.
                    mainPlaceable?.placeRelative(0, (height - mainPlaceable.height) / 2)
                    extraPlaceable?.placeRelative(width - extraPlaceable.width, (height - extraPlaceable.height) / 2)
                }
            }
        },
    )
}

@Composable
private fun RowScope.NativePageHeaderBack(
    tokens: xyz.valmevex.compose.nativeui.theme.NativePageHeaderTokens,
    onBack: () -> Unit,
    back: (@Composable BoxScope.() -> Unit)?,
) {
    // One interaction source feeds hover and press tracking and the click handler, so all three
    // see the same pointer state.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    // Press takes priority over hover; a hovered and pressed button shows the pressed color.
    val targetColor = when {
        isPressed -> tokens.backColorPressed
        isHovered -> tokens.backColorHover
        else -> tokens.backColor
    }
    // The animated color drives both the content color for a custom back slot and the stroke of
    // the default icon.
    val animatedColor by animateColorAsState(
        targetValue = targetColor,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativePageHeaderEasing,
        ),
        label = "nativePageHeaderBackColor",
    )
    // Padding comes first, so the end margin lies outside the clickable and hover area. With
    // indication null, the color change is the only press feedback.
    Box(
        modifier = Modifier
            .padding(end = tokens.backMarginEnd)
            .defaultMinSize(minWidth = tokens.backSize, minHeight = tokens.backSize)
            .hoverable(interactionSource)
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onBack,
            ),
        contentAlignment = Alignment.Center,
    ) {
        NativePageHeaderTextProvider(
            color = animatedColor,
            style = TextStyle(
                color = animatedColor,
                fontSize = tokens.backFontSize,
                lineHeight = nativePageHeaderLineHeight(tokens.backFontSize, tokens.lineHeightRatio),
            ),
        ) {
            if (back != null) {
                back()
            } else {
                NativePageHeaderBackIcon(
                    size = tokens.backSize,
                    color = animatedColor,
                )
            }
        }
    }
}

@Composable
private fun RowScope.NativePageHeaderTitle(
    tokens: xyz.valmevex.compose.nativeui.theme.NativePageHeaderTokens,
    title: String?,
    titleContent: (@Composable BoxScope.() -> Unit)?,
) {
    // Nothing is emitted when both are absent, matching how the main row treats a missing title.
    if (title.isNullOrEmpty() && titleContent == null) return
    Box(
        modifier = Modifier.padding(end = tokens.titleMarginEnd),
        contentAlignment = Alignment.TopStart,
    ) {
        NativePageHeaderTextProvider(
            color = tokens.titleTextColor,
            style = TextStyle(
                color = tokens.titleTextColor,
                fontSize = tokens.titleFontSize,
                fontWeight = FontWeight(tokens.titleFontWeight),
                lineHeight = nativePageHeaderLineHeight(tokens.titleFontSize, tokens.lineHeightRatio),
            ),
        ) {
            // A non-empty title string wins over titleContent when both are given.
            // SelectionContainer lets users select the text.
            if (!title.isNullOrEmpty()) {
                SelectionContainer {
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            } else if (titleContent != null) {
                titleContent()
            }
        }
    }
}

@Composable
private fun NativePageHeaderSubtitle(
    tokens: xyz.valmevex.compose.nativeui.theme.NativePageHeaderTokens,
    subtitle: String?,
    subtitleContent: (@Composable BoxScope.() -> Unit)?,
) {
    if (subtitle.isNullOrEmpty() && subtitleContent == null) return
    // The subtitle carries no end padding because it is the last item in the row.
    Box(contentAlignment = Alignment.TopStart) {
        NativePageHeaderTextProvider(
            color = tokens.subtitleTextColor,
            style = TextStyle(
                color = tokens.subtitleTextColor,
                fontSize = tokens.subtitleFontSize,
                lineHeight = nativePageHeaderLineHeight(tokens.subtitleFontSize, tokens.lineHeightRatio),
            ),
        ) {
            if (!subtitle.isNullOrEmpty()) {
                SelectionContainer {
                    Text(
                        text = subtitle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            } else if (subtitleContent != null) {
                subtitleContent()
            }
        }
    }
}

@Composable
private fun NativePageHeaderTextProvider(
    color: Color,
    style: TextStyle,
    content: @Composable () -> Unit,
) {
    // Merging keeps any field left unspecified in style at its inherited value rather than
    // resetting it.
    CompositionLocalProvider(LocalContentColor provides color) {
        ProvideTextStyle(
            value = LocalTextStyle.current.merge(style),
            content = content,
        )
    }
}

/**
 * Line height is fontSize times ratio, with ratios below 1 raised to 1. For example, 14sp with 1.5
 * gives 21sp, and with 0.8 gives 14sp. The result is in sp even if fontSize is in em. An
 * unspecified size yields an unspecified height, so the merge keeps the inherited value.
 */
private fun nativePageHeaderLineHeight(fontSize: TextUnit, ratio: Float): TextUnit {
    return if (fontSize.isSpecified) {
        (fontSize.value * ratio.coerceAtLeast(1f)).sp
    } else {
        TextUnit.Unspecified
    }
}

@Composable
private fun NativePageHeaderBackIcon(
    size: Dp,
    color: Color,
) {
    // The arrow is drawn as fractions of the canvas. On a 24px canvas the shaft runs from x 5.76
    // to 18.72 at y 12, and the two arms go to (11.52, 6.72) and (11.52, 17.28).
    Canvas(modifier = Modifier.size(size)) {
        // The stroke is a fixed 2dp whatever the icon size, so larger back sizes give a relatively
        // thinner arrow.
        val stroke = 2.dp.toPx()
        val w = this.size.width
        val h = this.size.height
        val midY = h / 2f
        val left = w * 0.24f
        val mid = w * 0.48f
        val right = w * 0.78f
        val top = h * 0.28f
        val bottom = h * 0.72f
        drawLine(
            color = color,
            start = Offset(left, midY),
            end = Offset(right, midY),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
        drawLine(
            color = color,
            start = Offset(left, midY),
            end = Offset(mid, top),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
        drawLine(
            color = color,
            start = Offset(left, midY),
            end = Offset(mid, bottom),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
    }
}
