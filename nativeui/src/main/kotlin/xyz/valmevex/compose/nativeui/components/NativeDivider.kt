/*
 * Draws a divider in Compose, either as a short vertical bar or as a horizontal rule that can be
 * split around a title. The content-taking entry point reads divider tokens from the theme and
 * routes to the vertical or the horizontal private composable. The text overload wraps its string
 * in a Text and always takes the horizontal path. The horizontal path arranges line segments and
 * the title in a Row, and each segment is drawn by NativeDividerLine, which draws either a solid
 * box or a dashed canvas line.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDividerTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Horizontal divider with a plain text title.
 */
@Composable
fun NativeDivider(
    text: String,
    modifier: Modifier = Modifier,
    titlePlacement: NativeDividerTitlePlacement = NativeDividerTitlePlacement.Center,
    dashed: Boolean = false,
) {
    // The vertical flag is not passed here, so it keeps its default of false and a titled divider
    // is always horizontal.
    NativeDivider(
        modifier = modifier,
        titlePlacement = titlePlacement,
        dashed = dashed,
    ) {
        Text(text)
    }
}

@Composable
fun NativeDivider(
    modifier: Modifier = Modifier,
    titlePlacement: NativeDividerTitlePlacement = NativeDividerTitlePlacement.Center,
    dashed: Boolean = false,
    vertical: Boolean = false,
    content: (@Composable () -> Unit)? = null,
) {
    // Tokens are read once and passed down, so every segment and the title in one divider use the
    // same color, width and margins.
    val tokens = NativeThemeDefaults.semantic.divider
    // In the vertical branch, titlePlacement, dashed and content are not used at all.
    if (vertical) {
        NativeVerticalDivider(modifier, tokens)
    } else {
        NativeHorizontalDivider(modifier, tokens, titlePlacement, dashed, content)
    }
}

@Composable
private fun NativeHorizontalDivider(
    modifier: Modifier,
    tokens: NativeDividerTokens,
    titlePlacement: NativeDividerTitlePlacement,
    dashed: Boolean,
    content: (@Composable () -> Unit)?,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = tokens.horizontalMarginTop, bottom = tokens.horizontalMarginBottom),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no title, a single weighted line takes all the width the Row has.
        if (content == null) {
            NativeDividerLine(
                modifier = Modifier.weight(1f),
                tokens = tokens,
                dashed = dashed,
            )
        } else {
            // The placement picks which segment gets a fixed width. For Left, the left segment is
            // exactly titleSideLineWidth and the right one, weighted 1f, takes the rest. For
            // Center, both sides weigh 1f and split the leftover width equally after the title is
            // measured.
            val leftModifier = when (titlePlacement) {
                NativeDividerTitlePlacement.Left -> Modifier.width(tokens.titleSideLineWidth)
                NativeDividerTitlePlacement.Center -> Modifier.weight(1f)
                NativeDividerTitlePlacement.Right -> Modifier.weight(1f)
            }
            val rightModifier = when (titlePlacement) {
                NativeDividerTitlePlacement.Left -> Modifier.weight(1f)
                NativeDividerTitlePlacement.Center -> Modifier.weight(1f)
                NativeDividerTitlePlacement.Right -> Modifier.width(tokens.titleSideLineWidth)
            }

            NativeDividerLine(modifier = leftModifier, tokens = tokens, dashed = dashed)
            Box(
                modifier = Modifier.padding(horizontal = tokens.titleMarginHorizontal),
                contentAlignment = Alignment.Center,
            ) {
                // Both the content color and the text style color are set, so title content that
                // reads either one gets textColor.
                CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
                    // Merging keeps the inherited style and overrides only color, size and weight.
                    // FontWeight rejects values outside 1 to 1000, so tokens.fontWeight must lie
                    // in that range.
                    ProvideTextStyle(
                        value = LocalTextStyle.current.merge(
                            TextStyle(
                                color = tokens.textColor,
                                fontSize = tokens.fontSize,
                                fontWeight = FontWeight(tokens.fontWeight),
                            ),
                        ),
                    ) {
                        content()
                    }
                }
            }
            NativeDividerLine(modifier = rightModifier, tokens = tokens, dashed = dashed)
        }
    }
}

/**
 * Padding comes before width and height in the chain, so the horizontal margin sits outside the
 * colored area. The background then fills exactly lineWidth by verticalHeight.
 */
@Composable
private fun NativeVerticalDivider(modifier: Modifier, tokens: NativeDividerTokens) {
    Box(
        modifier = modifier
            .padding(horizontal = tokens.verticalMarginHorizontal)
            .width(tokens.lineWidth)
            .height(tokens.verticalHeight)
            .background(tokens.color),
    )
}

@Composable
internal fun NativeDividerLine(
    modifier: Modifier,
    tokens: NativeDividerTokens,
    dashed: Boolean,
) {
    NativeDividerLine(
        modifier = modifier,
        color = tokens.color,
        lineWidth = tokens.lineWidth,
        dashed = dashed,
    )
}

/**
 * This overload takes a raw color and width, so it can draw a line without divider tokens. The
 * caller's modifier must supply the width, for example through a weight or a fixed width.
 */
@Composable
fun NativeDividerLine(
    modifier: Modifier,
    color: Color,
    lineWidth: Dp,
    dashed: Boolean = false,
) {
    if (!dashed) {
        // A solid line is a box as tall as lineWidth, filled with the color.
        Box(
            modifier = modifier
                .height(lineWidth)
                .background(color),
        )
    } else {
        // Draw lambda is cached on the line width and color it depends on.
        val onDraw: DrawScope.() -> Unit = remember(lineWidth, color) {
            {
                val strokePx = lineWidth.toPx()
                // Dashes and gaps are both 6.dp. They are converted at draw time, so their pixel
                // length follows the screen density.
                val dashPx = 6.dp.toPx()
                val y = size.height / 2f
                drawLine(
                    color = color,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokePx,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashPx, dashPx)),
                )
            }
        }
        // The canvas is always 1.dp tall, whatever lineWidth is, and the stroke is centered on its
        // middle. At density 2, the canvas is 2px tall and y is 1px.
        Canvas(
            modifier = modifier.height(1.dp),
            onDraw = onDraw,
        )
    }
}
