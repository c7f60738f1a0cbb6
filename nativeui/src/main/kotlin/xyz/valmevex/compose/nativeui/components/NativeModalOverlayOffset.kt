/*
 * Helpers for a modal panel: one places the panel by combining a base offset, the drag state's
 * offset and a shadow inset; others set fade and uniform scale on a graphics layer, record the
 * measured panel size into the drag state, and host header, action and body slots. The drag state
 * is shared: its offset drives position, while its panelSize is written here.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeCardSize

// Panel position: base offset plus the rounded drag offset, pulled back by the shadow inset.
internal fun Density.nativeModalOverlayOffset(
    panelBase: IntOffset,
    dragState: NativeModalDragState,
    shadowInsetPx: Int
): IntOffset {
    // Example: base (100, 200), drag offset (3.6, -2.4) rounds to (4, -2), inset 8 gives (96,
    // 190).
    return panelBase + dragState.offset.round() - IntOffset(shadowInsetPx, shadowInsetPx)
}

private fun GraphicsLayerScope.nativeModalPanelGraphicsLayer(
    panelAlpha: Float,
    panelScale: Float,
    panelTransformOrigin: TransformOrigin
) {
    alpha = panelAlpha
    // The same factor on both axes keeps the panel's aspect ratio, scaling around the transform
    // origin.
    scaleX = panelScale
    scaleY = panelScale
    transformOrigin = panelTransformOrigin
}

private fun nativeModalPanelSize(dragState: NativeModalDragState, size: IntSize) {
    // Overwrites the shared drag state's size, so later readers see the last reported size.
    dragState.panelSize = size
}

@Composable
private fun nativeModalPanelHeader(headerSlot: @Composable RowScope.() -> Unit) {
    Row { headerSlot() }
}

@Composable
private fun nativeModalPanelAction(actionSlot: @Composable RowScope.() -> Unit) {
    // Puts an 8 dp gap between action items only, not at the row's edges.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { actionSlot() }
}

@Composable
private fun nativeModalPanelBody(
    bodySlot: @Composable NativeModalScope.() -> Unit,
    scope: NativeModalScope,
) {
    bodySlot(scope)
}

@Composable
private fun nativeModalPanelOptionalBody(
    body: (@Composable NativeModalScope.() -> Unit)?,
    scope: NativeModalScope,
) {
    // A null body emits nothing.
    body?.invoke(scope)
}
