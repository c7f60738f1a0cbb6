package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out its content centred inside a box and draws an edge marker when one is set.
@Composable
private fun TabsNavAffix(
    modifier: Modifier = Modifier,
    edge: TabsNavEdge?,
    contentPadding: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Centre the content within the affix.
        Box(
            modifier = contentPadding.align(Alignment.Center),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
        if (edge != null) {
            // Keyed on edge and palette so the draw lambda is rebuilt only when the side or accent
            // colour changes.
            val drawTab = remember<DrawScope.() -> Unit>(edge, palette) {
                {
                    val width = size.width
                    val height = size.height
                    val edgeWidth = 2.5.dp.toPx()
                    val verticalInset = 7.dp.toPx()
                    val horizontalInset = 4.dp.toPx()
                    val corner = 2.dp.toPx()
                    val color = palette.accent.copy(alpha = 0.78f)
                    when (edge) {
                        // The bar spans the height minus 7dp at top and bottom; a 40dp-tall affix
                        // gets a 26dp bar.
                        TabsNavEdge.Leading -> drawRoundRect(
                            color = color,
                            topLeft = Offset(horizontalInset, verticalInset),
                            size = Size(edgeWidth, height - verticalInset * 2f),
                            cornerRadius = CornerRadius(corner, corner),
                        )

                        // Mirrors the leading bar: it starts 6.5dp in from the right (4dp inset
                        // plus 2.5dp width), so it ends 4dp from the right edge.
                        TabsNavEdge.Trailing -> drawRoundRect(
                            color = color,
                            topLeft = Offset(width - horizontalInset - edgeWidth, verticalInset),
                            size = Size(edgeWidth, height - verticalInset * 2f),
                            cornerRadius = CornerRadius(corner, corner),
                        )
                    }
                }
            }
            // matchParentSize adopts the box's size without affecting its measurement; drawn after
            // content, so the bar paints on top.
            Canvas(
                modifier = Modifier.matchParentSize(),
                onDraw = drawTab,
            )
        }
    }
}
