/*
 * Draws a themed divider, either as a horizontal rule with an optional title between two line
 * segments or as a short vertical bar. Both public overloads read divider tokens from
 * NativeThemeDefaults.semantic. The vertical path draws one filled box. The horizontal path lays
 * out line segments in a Row around an optional title slot. Each horizontal segment ends in the
 * public NativeDividerLine, which draws either a solid box or a dashed stroke on a Canvas.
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

@Composable
fun NativeDivider(
    text: String,
    modifier: Modifier = Modifier,
    titlePlacement: NativeDividerTitlePlacement = NativeDividerTitlePlacement.Center,
    dashed: Boolean = false,
) {
    // Vertical is left at its default here, so this overload always gives a horizontal divider
    // with a plain Text title.
    NativeDivider(modifier = modifier, titlePlacement = titlePlacement, dashed = dashed) {
        Text(text = text)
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
    val tokens = NativeThemeDefaults.semantic.divider
    // In vertical mode, titlePlacement, dashed and content are not used.
    if (vertical) {
        NativeVerticalDivider(modifier = modifier, tokens = tokens)
        return
    }

    NativeHorizontalDivider(
        modifier = modifier,
        tokens = tokens,
        titlePlacement = titlePlacement,
        dashed = dashed,
        content = content,
    )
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
        // Row is inline, so this return leaves NativeHorizontalDivider. With no title, one
        // weighted line spans the whole row and no second line is emitted.
        if (content == null) {
            NativeDividerLine(modifier = Modifier.weight(1f), tokens = tokens, dashed = dashed)
            return
        }

        // The line on the title's side gets a fixed width, the other one fills the rest.
        val leftLineModifier = when (titlePlacement) {
            // Center gives both lines weight 1f, so they split the leftover width equally. With
            // Left, the left line is fixed at titleSideLineWidth and the right line takes whatever
            // the title does not use.
            NativeDividerTitlePlacement.Left -> Modifier.width(tokens.titleSideLineWidth)
            NativeDividerTitlePlacement.Center -> Modifier.weight(1f)
            NativeDividerTitlePlacement.Right -> Modifier.weight(1f)
        }
        val rightLineModifier = when (titlePlacement) {
            NativeDividerTitlePlacement.Left -> Modifier.weight(1f)
            NativeDividerTitlePlacement.Center -> Modifier.weight(1f)
            NativeDividerTitlePlacement.Right -> Modifier.width(tokens.titleSideLineWidth)
        }

        NativeDividerLine(modifier = leftLineModifier, tokens = tokens, dashed = dashed)
        // The title is measured first, then the horizontal margin is added on both sides. The
        // weighted lines share only the remaining width.
        Box(modifier = Modifier.padding(horizontal = tokens.titleMarginHorizontal), contentAlignment = Alignment.Center) {
            // The text color is provided both as LocalContentColor and inside the merged text
            // style. Content that reads either one gets the token color. The merge keeps every
            // field of the current style that is not overridden here.
            CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
                ProvideTextStyle(
                    LocalTextStyle.current.merge(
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
        NativeDividerLine(modifier = rightLineModifier, tokens = tokens, dashed = dashed)
    }
}

@Composable
private fun NativeVerticalDivider(
    modifier: Modifier,
    tokens: NativeDividerTokens,
) {
    // Padding comes before width and background, so the colored bar is exactly lineWidth wide and
    // the margins on either side stay transparent.
    Box(
        modifier = modifier
            .padding(horizontal = tokens.verticalMarginHorizontal)
            .width(tokens.lineWidth)
            .height(tokens.verticalHeight)
            .background(tokens.color),
    )
}

@Composable
private fun NativeDividerLine(
    modifier: Modifier,
    tokens: NativeDividerTokens,
    dashed: Boolean,
) {
    NativeDividerLine(modifier = modifier, color = tokens.color, lineWidth = tokens.lineWidth, dashed = dashed)
}

@Composable
fun NativeDividerLine(
    modifier: Modifier,
    color: Color,
    lineWidth: Dp,
    dashed: Boolean = false,
) {
    if (!dashed) {
        // A solid line is a filled box whose height is the stroke thickness.
        Box(modifier = modifier.height(lineWidth).background(color))
        return
    }

    // The draw lambda is remembered per lineWidth and color, so it is rebuilt only when one of
    // those changes.
    val onDraw = remember<DrawScope.() -> Unit>(lineWidth, color) {
        {
            val widthPx = lineWidth.toPx()
            // Dash and gap are both 6dp. At density 2 that gives 12px dashes with 12px gaps.
            val dashPx = 6.dp.toPx()
            drawLine(
                color = color,
                start = Offset(x = 0f, y = size.height / 2f),
                end = Offset(x = size.width, y = size.height / 2f),
                strokeWidth = widthPx,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashPx, dashPx)),
            )
        }
    }

    // The canvas is 1.dp tall whatever lineWidth is. The stroke is drawn along its vertical
    // midline.
    Canvas(modifier = modifier.height(1.dp), onDraw = onDraw)
}
