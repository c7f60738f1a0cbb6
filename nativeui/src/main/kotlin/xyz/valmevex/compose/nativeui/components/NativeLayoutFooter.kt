/*
 * Builds a full-width footer on footer-layer colors. A null modifier or position falls back to
 * Modifier or Static, and the height is fixed only when it is specified. Content sits in an inner
 * padded box with the footer text color provided. An optional top border is drawn on a canvas that
 * matches the footer's size and is drawn over the content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Footer layout: a full-width box with a background,
// padded content, and an optional border drawn over it.
@Composable
fun NativeLayoutFooter(
    modifier: Modifier? = Modifier,
    height: Dp = Dp.Unspecified,
    paddingHorizontal: Dp = 0.dp,
    paddingVertical: Dp = 0.dp,
    inverted: Boolean = false,
    bordered: Boolean = false,
    position: NativeLayoutPosition? = NativeLayoutPosition.Static,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = layoutLayerColors(layer = NativeLayoutLayer.Footer, inverted = inverted)
    // With Dp.Unspecified, no height modifier is added, so the footer takes its content's height
    // plus padding.
    val resolvedModifier = (modifier ?: Modifier).layoutPositionModifier(position ?: NativeLayoutPosition.Static)
            .fillMaxWidth()
            .then(if (height != Dp.Unspecified) Modifier.height(height) else Modifier)
            .background(color = colors.background)

    // The outer box carries the size and background. The inner box adds padding, so it does not
    // shrink the background area.
    Box(modifier = resolvedModifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = paddingHorizontal, vertical = paddingVertical)
        ) {
            CompositionLocalProvider(LocalContentColor provides colors.text) {
                content()
            }
        }
        // The canvas is composed after the content, so the border line is drawn on top.
        // matchParentSize lets it cover the box without changing the box's size.
        if (bordered) {
            // The stroke is centred on y = 0, so half of its 1.dp width lies above the footer's
            // top edge. The 1.dp is converted to pixels at draw time.
            Canvas(
                modifier = Modifier.matchParentSize(),
                onDraw = {
                    // Border line along the top edge of the footer
                    drawLine(
                        color = colors.border,
                        start = Offset(0f, 0f),
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx(),
                    )
                }
            )
        }
    }
}
