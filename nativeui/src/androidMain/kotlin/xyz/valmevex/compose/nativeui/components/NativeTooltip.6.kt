/*
 * Lays out a tooltip bubble with an optional triangular arrow on one of its four sides. The bubble
 * and the arrow are two separate content slots of one custom Layout. The layout measures both,
 * then adds the arrow's size to the bubble's along the chosen side. The arrow is filled with the
 * same token color as the bubble, so the two read as one shape.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeTooltipTokens

@Composable
private fun NativeTooltipPanel(
    tokens: NativeTooltipTokens,
    placement: NativeTooltipPlacement,
    arrow: Boolean,
    maxWidth: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val panelColor = tokens.backgroundColor
    val shape = RoundedCornerShape(tokens.cornerRadius)

    Layout(
        contents = listOf(
            {
                // The content color and the text style color are both set to tokens.textColor, so
                // text and icons inside the content match.
                CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
                    ProvideTextStyle(
                        TextStyle(
                            color = tokens.textColor,
                            fontSize = tokens.fontSize,
                            lineHeight = tokens.lineHeight,
                        )
                    ) {
                        // Modifier order matters here: the width cap applies first, and clipping
                        // comes before the background so its corners are rounded. Padding comes
                        // last, so the background also covers the padded area.
                        Box(
                            modifier = Modifier
                                .widthIn(max = maxWidth)
                                .clip(shape)
                                .background(panelColor)
                                .padding(horizontal = tokens.paddingHorizontal, vertical = tokens.paddingVertical),
                        ) {
                            content()
                        }
                    }
                }
            },
            {
                // With arrow false this slot emits nothing, and its measurable list is empty.
                if (arrow) {
                    NativeTooltipArrow(placement, panelColor, tokens.arrowHeight)
                }
            },
        ),
        modifier = modifier,
    ) { (panelMeasurables, arrowMeasurables), constraints ->
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // Minimum constraints are zeroed so the panel and arrow keep their own sizes and are not
        // stretched to the parent's minimum. The maximum bounds still apply.
        val panel = panelMeasurables.first().measure(looseConstraints)
        // firstOrNull gives null when there is no arrow, so both arrow sizes become 0 and the
        // layout matches the panel alone.
        val arrowPlaceable = arrowMeasurables.firstOrNull()?.measure(looseConstraints)
        val arrowWidth = arrowPlaceable?.width ?: 0
        val arrowHeight = arrowPlaceable?.height ?: 0
        val side = placement.side
        // 箭头位于气泡外侧，紧贴对应的一边居中放置
        val vertical = side == NativeTooltipSide.Top || side == NativeTooltipSide.Bottom
        // Example with a 200x40 px panel and a 16x8 px arrow: Top or Bottom gives 200x48, and Left
        // or Right gives 216x40 (arrow 8x16).
        val width = if (vertical) maxOf(panel.width, arrowWidth) else panel.width + arrowWidth
        val height = if (vertical) panel.height + arrowHeight else maxOf(panel.height, arrowHeight)
        layout(width, height) {
            when (side) {
                NativeTooltipSide.Top -> {
                    panel.place(0, 0)
                    // The arrow sits just below the panel and is centered horizontally, at x =
                    // (200 - 16) / 2 = 92 in the example.
                    arrowPlaceable?.place((panel.width - arrowWidth) / 2, panel.height)
                }
                NativeTooltipSide.Bottom -> {
                    // The panel is shifted down by the arrow's height so the arrow fits above it
                    // at y = 0.
                    panel.place(0, arrowHeight)
                    arrowPlaceable?.place((panel.width - arrowWidth) / 2, 0)
                }
                NativeTooltipSide.Left -> {
                    panel.place(0, 0)
                    arrowPlaceable?.place(panel.width, (panel.height - arrowHeight) / 2)
                }
                NativeTooltipSide.Right -> {
                    // The panel is shifted right by the arrow's width so the arrow fits at its
                    // left edge.
                    panel.place(arrowWidth, 0)
                    arrowPlaceable?.place(0, (panel.height - arrowHeight) / 2)
                }
            }
        }
    }
}

/**
 * 三角箭头，绘制在 Canvas 上（仅用 [color] 填充，无渐变）。
 * 箭头指向方向由 [placement] 决定。
 */
@Composable
private fun NativeTooltipArrow(
    placement: NativeTooltipPlacement,
    color: Color,
    height: Dp,
) {
    val side = placement.side
    // The arrow's base is twice its depth. For Left and Right the canvas size is swapped, so an
    // 8dp height gives 16x8dp for Top and Bottom but 8x16dp for Left and Right.
    val width = height * 2
    val vertical = side == NativeTooltipSide.Left || side == NativeTooltipSide.Right
    Canvas(modifier = if (vertical) Modifier.size(height, width) else Modifier.size(width, height)) {
        val path = Path().apply {
            when (side) {
                NativeTooltipSide.Top -> {
                    // For Top the apex sits at the bottom center, pointing away from the panel
                    // placed above it.
                    moveTo(0f, 0f)
                    lineTo(size.width / 2f, size.height)
                    lineTo(size.width, 0f)
                }
                NativeTooltipSide.Bottom -> {
                    moveTo(0f, size.height)
                    lineTo(size.width / 2f, 0f)
                    lineTo(size.width, size.height)
                }
                NativeTooltipSide.Left -> {
                    moveTo(0f, 0f)
                    lineTo(size.width, size.height / 2f)
                    lineTo(0f, size.height)
                }
                NativeTooltipSide.Right -> {
                    moveTo(size.width, 0f)
                    lineTo(0f, size.height / 2f)
                    lineTo(size.width, size.height)
                }
            }
            // Closing the path joins the last point back to the start, which makes the edge
            // touching the panel the triangle's filled base.
            close()
        }
        drawPath(path, color = color)
    }
}
