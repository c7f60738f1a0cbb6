/*
 * Draws an optional full-size mask behind a drawer panel and slides the panel into the viewport by
 * an offset derived from panelProgress. The mask is composed first, so the panel, composed later
 * in the same box, draws above it. Panel size depends on the placement's axis: the free dimension
 * comes from the caller and the other one fills the viewport. Dp sizes are converted to pixels
 * before the offset is calculated.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import xyz.valmevex.compose.nativeui.theme.NativeDrawerTokens

// The body column and scroll wrapper of the drawer content, and the overlay that places the
// mask and the sliding panel.

@Composable
private fun NativeDrawerBody(
    tokens: NativeDrawerTokens,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Fills the full width inside the token paddings and stacks children from the top-start
    // corner.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = tokens.bodyPaddingHorizontal, vertical = tokens.bodyPaddingVertical),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
private fun BoxScope.NativeDrawerScrollBody(
    bodyContent: @Composable BoxScope.() -> Unit,
) {
    // Adds no layout of its own, so the content runs directly in the caller's BoxScope.
    bodyContent()
}

@Composable
internal fun BoxWithConstraintsScope.NativeDrawerOverlay(
    showMask: NativeDrawerMask,
    tokens: NativeDrawerTokens,
    maskAlpha: Float,
    onMaskClick: () -> Unit,
    placement: NativeDrawerPlacement,
    width: Dp,
    height: Dp,
    density: Density,
    resizable: Boolean,
    nativeScrollbar: Boolean,
    onClose: () -> Unit,
    onUpdateWidth: (Dp) -> Dp,
    onUpdateHeight: (Dp) -> Dp,
    content: @Composable BoxScope.() -> Unit,
    panelProgress: Float,
) {
    // Hidden adds no mask Box at all, so touches fall through to whatever lies underneath;
    // Transparent still catches taps and calls onMaskClick.
    if (showMask != NativeDrawerMask.Hidden) {
        val maskColor =
            if (showMask == NativeDrawerMask.Transparent) {
                Color.Transparent
            } else {
                // Scales the token's own alpha instead of replacing it: a token alpha of 0.5 and a
                // maskAlpha of 0.4 give 0.2.
                tokens.maskColor.copy(alpha = tokens.maskColor.alpha * maskAlpha)
            }
        val maskModifier =
            Modifier
                .matchParentSize()
                .background(maskColor)

        // Remembered so the same source survives recompositions; indication = null means clicking
        // the mask shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier =
                maskModifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onMaskClick,
                ),
        )
    }

    val viewportWidth = maxWidth
    val viewportHeight = maxHeight
    // Example: a 400×800 dp viewport with a horizontal placement and a width of 300 dp gives a
    // 300×800 dp panel.
    val panelWidth = if (placement.isHorizontal()) width else viewportWidth
    val panelHeight = if (placement.isHorizontal()) viewportHeight else height

    val viewportSizePx =
        with(density) {
            IntSize(
                width = viewportWidth.roundToPx(),
                height = viewportHeight.roundToPx(),
            )
        }
    val panelSizePx =
        with(density) {
            IntSize(
                width = panelWidth.roundToPx(),
                height = panelHeight.roundToPx(),
            )
        }
    // Computed during composition, so each change of panelProgress recomposes this function to
    // move the panel.
    val offset =
        with(density) {
            nativeDrawerPanelOffset(
                placement = placement,
                availableSize = viewportSizePx,
                panelSize = panelSizePx,
                progress = panelProgress,
                shadowInsetPx = NativeDrawerPopupShadowInset.roundToPx(),
            )
        }

    NativeDrawerPanel(
        modifier =
            Modifier.offset {
                // The lambda returns the pixel offset captured above rather than computing a new
                // one.
                offset
            },
        placement = placement,
        width = panelWidth,
        height = panelHeight,
        resizable = resizable,
        nativeScrollbar = nativeScrollbar,
        onClose = onClose,
        onUpdateWidth = onUpdateWidth,
        onUpdateHeight = onUpdateHeight,
        content = content,
    )
}
