/*
 * Draws a tooltip panel: a rounded, shadowed box holding the caller's content, with an optional
 * small diamond arrow. The arrow goes above, below, left of or right of the box, depending on the
 * side returned by placement.side().
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeTooltipTokens

/*
 * Lays out the tooltip panel: the body and the arrow are placed in a Column or Row,
 * in an order that depends on the side the panel opens to.
 */
@Composable
private fun NativeTooltipPanel(
    tokens: NativeTooltipTokens,
    placement: NativeTooltipPlacement,
    arrow: Boolean,
    maxWidth: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The body and the arrow share one colour, so the arrow reads as part of the panel.
    val panelColor = tokens.color
    val shape = RoundedCornerShape(tokens.borderRadius)
    // Modifier order matters here. widthIn caps the width but lets narrow content shrink, and the
    // shadow is drawn before the background so it sits beneath it. Padding comes last, so the
    // content is inset inside the coloured area.
    val body: @Composable () -> Unit = {
        Box(
            Modifier
                .widthIn(max = maxWidth)
                .shadow(elevation = 4.dp, shape = shape)
                .background(panelColor, shape)
                .padding(horizontal = 10.dp, vertical = 7.dp),
        ) { content() }
    }
    // When arrow is false this emits nothing, and the Column or Row holds only the body.
    val arrowView: @Composable () -> Unit = {
        if (arrow) {
            // Rotating doesn't change layout size, so the 8dp square's diagonal of about 11.3dp
            // spills about 1.7dp past each edge of its slot and overlaps the body.
            Box(
                Modifier
                    .size(8.dp)
                    .rotate(45f)
                    .background(panelColor, RoundedCornerShape(2.dp)),
            )
        }
    }
    Box(modifier) {
        // Centre alignment keeps the arrow at the middle of the body's edge.
        when (placement.side()) {
            // Top puts the arrow below the body.
            NativeTooltipSide.Top -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                body()
                arrowView()
            }
            // Bottom puts the arrow above the body.
            NativeTooltipSide.Bottom -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                arrowView()
                body()
            }
            // Left puts the arrow on the body's right edge.
            NativeTooltipSide.Left -> Row(verticalAlignment = Alignment.CenterVertically) {
                body()
                arrowView()
            }
            // Right puts the arrow on the body's left edge.
            NativeTooltipSide.Right -> Row(verticalAlignment = Alignment.CenterVertically) {
                arrowView()
                body()
            }
        }
    }
}
