/*
 * Builds the drawer panel from nested boxes: an outer box enlarged by the shadow inset on each
 * side, an inner panel offset by that inset that carries the shadow and pointer barrier, and a
 * clipped background layer holding the content. The resize trigger sits beside the background
 * layer rather than inside it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeDrawerTokens

/**
 * Lays out the drawer panel: a sized box with its shadow and pointer barrier, the clipped
 * background holding either the plain content or a scrollbar around it, and the optional
 * resize trigger.
 */
@Composable
internal fun NativeDrawerPanel(
    modifier: Modifier,
    width: Dp,
    shadowInset: Dp,
    height: Dp,
    tokens: NativeDrawerTokens,
    shape: Shape,
    resizable: Boolean,
    placement: NativeDrawerPlacement,
    onUpdateWidth: (Dp) -> Dp,
    onUpdateHeight: (Dp) -> Dp,
    nativeScrollbar: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    // The outer box leaves room for the shadow on every side of the panel.
    Box(
        modifier = modifier.requiredSize(
            width = width + shadowInset * 2,
            height = height + shadowInset * 2,
        ),
    ) {
        // The offset centres the panel in the outer box. For example, width 300.dp and inset 16.dp
        // give an outer width of 332.dp, with 16.dp on each side. requiredSize keeps the panel at
        // exactly width by height whatever constraints arrive.
        Box(
            modifier = Modifier
                .offset(shadowInset, shadowInset)
                .requiredSize(width = width, height = height)
                .nativeDrawerBoxShadow(
                    tokens.boxShadow,
                    tokens.borderRadius,
                )
                .nativeDrawerPanelPointerBarrier(),
        ) {
            // matchParentSize gives this layer the panel's size without affecting it. The clip
            // keeps content within the shape, and the background uses the same shape.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(shape)
                    .background(tokens.color, shape),
            ) {
                if (nativeScrollbar) {
                    Box(modifier = Modifier.fillMaxSize(), content = content)
                } else {
                    NativeScrollbar(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        content()
                    }
                }
            }
            // The trigger is drawn after the background layer, so it lies above the content and
            // outside its clip.
            if (resizable) {
                NativeDrawerResizeTrigger(
                    placement,
                    width,
                    height,
                    onUpdateWidth,
                    onUpdateHeight,
                )
            }
        }
    }
}
