/*
 * Supplies Compose pieces for headings and blockquotes: a modifier that paints a rounded vertical
 * bar sized by a heading spec, a wrapper that hands heading text style to its content, and a
 * blockquote row that paints a fixed 4dp bar beside its content. Colors, sizes and weights are
 * read from the passed tokens and spec on each call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeTypographyTokens

// Draws the heading bar; when the text is aligned, the bar moves left by the prefix width.
internal fun Modifier.drawHeadingBar(
    alignText: Boolean,
    spec: NativeTypographyHeadingSpec,
    barColor: Color,
): Modifier = drawBehind {
    // With alignText the bar starts at a negative x, outside the modifier's bounds, so the text
    // keeps its position while the bar sits to its left; for example, a 12.dp prefix at density 2
    // gives x = -24px.
    val barAlignedX = if (alignText) -spec.prefixWidth.toPx() else 0f
    // A corner radius of half the bar width fully rounds the bar's short ends, and its height
    // follows the measured content height.
    drawRoundRect(
        color = barColor,
        topLeft = Offset(barAlignedX, 0f),
        size = Size(spec.barWidth.toPx(), size.height),
        cornerRadius = CornerRadius(
            x = spec.barWidth.toPx() / 2f,
            y = spec.barWidth.toPx() / 2f,
        ),
    )
}

@Composable
internal fun NativeHeading(
    tokens: NativeTypographyTokens,
    headingSpec: NativeTypographyHeadingSpec,
    content: @Composable () -> Unit,
) {
    // Copying the current style keeps the inherited attributes and overrides only color, size and
    // weight; FontWeight rejects values outside 1..1000.
    ProvideTextStyle(
        LocalTextStyle.current.copy(
            color = tokens.headingTextColor,
            fontSize = headingSpec.fontSize,
            fontWeight = FontWeight(tokens.headingFontWeight),
        ),
        content = content,
    )
}

@Composable
private fun NativeBlockquoteText(text: String) {
    Text(text)
}

@Composable
private fun BoxScope.NativeBlockquoteInScope(
    alignText: Boolean,
    tokens: NativeTypographyTokens,
    content: @Composable () -> Unit,
) {
    // The bar is drawn after the first padding, so it starts at 0dp or 16dp, and the second
    // padding puts the content 16dp past the bar's start, leaving a 12dp gap.
    Row(
        modifier = Modifier
            .padding(start = if (alignText) 0.dp else 16.dp)
            // Blockquote prefix bar along the left edge
            .drawBehind {
                drawRoundRect(
                    color = tokens.blockquotePrefixColor,
                    topLeft = Offset.Zero,
                    size = Size(
                        width = 4.dp.toPx(),
                        height = size.height,
                    ),
                    cornerRadius = CornerRadius(
                        x = 2.dp.toPx(),
                        y = 2.dp.toPx(),
                    ),
                )
            }
            .padding(start = 16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides tokens.blockquoteTextColor,
            content = content,
        )
    }
}
