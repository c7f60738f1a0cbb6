/*
 * Helpers for an anchor body: one forwards a measured size to an int state, one builds the root
 * box with or without a scrollbar and passes its layout coordinates on, and four unwrap State
 * values for callers.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize

// Stores the measured height of the link column in pixels.
private fun nativeAnchorBodyLinkColumnSizeChanged(
    linkColumnHeightPx: MutableIntState,
    it: IntSize
) {
    // Only the height is passed on; the width of the IntSize is dropped.
    nativeAnchorBodyLambda7(linkColumnHeightPx, it.height)
}

// Root of the anchor body: wrapped in a scrollbar when it scrolls internally,
// otherwise a plain box. Either way the root coordinates are recorded.
@Composable
private fun NativeAnchorBodyRoot(
    internalScrollable: Boolean,
    rootModifier: Modifier,
    body: @Composable BoxScope.() -> Unit,
    rootCoordinates: MutableState<LayoutCoordinates>
) {
    if (internalScrollable) {
        NativeScrollbar(rootModifier) {
            // Here the position callback sits on the inner full-width box, so the coordinates
            // passed on belong to the scrolled content, not to the box carrying rootModifier.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { nativeAnchorBodyLambda4(rootCoordinates, it) },
                content = body,
            )
        }
    } else {
        // Without a scrollbar, rootModifier and the position callback share one box.
        Box(
            modifier = rootModifier
                .onGloballyPositioned { nativeAnchorBodyLambda4(rootCoordinates, it) },
            content = body,
        )
    }
}

/**
 * Reading value counts as a state read, so a composition calling this is recomposed when the state
 * changes.
 */
private fun nativeAnchorLinkHovered(hovered: State<Boolean>): Boolean =
    hovered.value

private fun nativeAnchorLinkPressed(pressed: State<Boolean>): Boolean =
    pressed.value

private fun nativeAnchorLinkTextColor(textColor: State<Color>): Color =
    textColor.value

private fun nativeAnchorLinkBlockBackground(blockBackground: State<Color>): Color =
    blockBackground.value
