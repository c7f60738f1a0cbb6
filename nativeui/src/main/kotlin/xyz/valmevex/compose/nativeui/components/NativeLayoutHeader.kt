/*
 * Draws a full-width header bar that takes its background and text colours from the Header layer
 * colours, with an optional fixed height and an optional bottom border line. The outer box takes
 * the caller's modifier, the position, the height and the background. An inner box applies the
 * padding and provides the layer text colour as LocalContentColor to the content. When bordered is
 * set, a canvas the size of the outer box is composed after the content, so the line is drawn over
 * it.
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun NativeLayoutHeader(
    modifier: Modifier = Modifier,
    height: Dp = Dp.Unspecified,
    paddingHorizontal: Dp = 0.dp,
    paddingVertical: Dp = 0.dp,
    inverted: Boolean = false,
    bordered: Boolean = false,
    position: NativeLayoutPosition = NativeLayoutPosition.Static,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = layoutLayerColors(layer = NativeLayoutLayer.Header, inverted = inverted)
    // With Dp.Unspecified no height is set, so the header is as tall as its content plus the
    // vertical padding.
    val sizeModifier = if (height == Dp.Unspecified) Modifier else Modifier.height(height)
    Box(
        modifier = modifier
            .layoutPositionModifier(position)
            .fillMaxWidth()
            .then(sizeModifier)
            .background(colors.background),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = paddingHorizontal,
                    vertical = paddingVertical,
                ),
        ) {
            CompositionLocalProvider(LocalContentColor provides colors.text) {
                content()
            }
        }
        if (bordered) {
            Canvas(modifier = Modifier.matchParentSize()) {
                NativeLayoutHeaderBorderLine(colors)
            }
        }
    }
}
