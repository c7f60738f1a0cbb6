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

// Lays out its content centred inside a box and draws the nav border line on the given edge.
@Composable
internal fun TabsNavAffix(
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
            // Keyed on edge and palette so the draw lambda is rebuilt only when the side or border
            // colour changes.
            val drawTab = remember<DrawScope.() -> Unit>(edge, palette) {
                { drawTabsNavEdge(edge, palette) }
            }
            // matchParentSize adopts the box's size without affecting its measurement; drawn after
            // content, so the line paints on top.
            Canvas(
                modifier = Modifier.matchParentSize(),
                onDraw = drawTab,
            )
        }
    }
}
