/*
 * Composes the modal's full-screen layer by combining a themed mask colour scaled by the caller's
 * alpha, an Escape handler and a click handler into one modifier chain on a BoxWithConstraints.
 * Nearly every other argument passes unchanged to NativeModalOverlayContent, with the box's own
 * scope added. Callers own all dialog state, including dragState, the animation values and the
 * callbacks, while this function only turns key and click input into calls to onEsc and
 * onMaskClick.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeCardSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Draws the dimming mask, which handles Escape and clicks outside the panel, then hands panel
 * layout, drag and content to NativeModalOverlayContent.
 */
@Composable
internal fun NativeModalOverlay(
    modifier: Modifier,
    panelModifier: Modifier,
    preset: NativeModalPreset,
    maskAlpha: Float,
    panelAlpha: Float,
    panelScale: Float,
    transformOrigin: NativeModalTransformOrigin,
    mouseOriginInWindow: Offset?,
    width: Dp,
    position: NativeModalPosition?,
    closable: Boolean,
    draggable: Boolean,
    dragBounds: NativeModalDragBounds,
    dragState: NativeModalDragState,
    title: String?,
    text: String?,
    positiveText: String?,
    negativeText: String?,
    dialogType: NativeDialogType,
    showIcon: Boolean,
    cardSize: NativeCardSize,
    bordered: Boolean,
    segmented: NativeCardSegmented,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    onMaskClick: () -> Unit,
    onClose: () -> Unit,
    onPositiveClick: () -> Unit,
    onNegativeClick: () -> Unit,
    onEsc: () -> Unit,
    header: (@Composable RowScope.() -> Unit)?,
    headerExtra: (@Composable RowScope.() -> Unit)?,
    footer: (@Composable BoxScope.() -> Unit)?,
    action: (@Composable RowScope.() -> Unit)?,
    body: (@Composable NativeModalScope.() -> Unit)?,
) {
    // Theme modal tokens are read here only for the mask colour.
    val tokens = NativeThemeDefaults.semantic.modal
    // Density is read once during composition and passed down, because NativeModalOverlayContent
    // receives it as a plain argument rather than reading it itself.
    val density = LocalDensity.current
    
    // Mask background
    // Apply mask alpha to the base color
    val maskBase = tokens.maskColor
    // Scaling the token's own alpha keeps its opacity as the ceiling, so a maskAlpha animation
    // fades the mask in. For example, a base alpha of 0.5 with maskAlpha 0.4 gives 0.2, and
    // maskAlpha 0 makes the mask fully transparent.
    val maskColor = maskBase.copy(alpha = maskBase.alpha * maskAlpha)
    
    // Handle Esc key
    val onKeyEvent = remember(onEsc) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                // Only KeyDown is checked, so one Escape press calls onEsc once and its KeyUp is
                // not caught here.
                onEsc()
                // Returning true consumes the key in the preview pass, so focused children below
                // the mask never receive the Escape press.
                true
            } else {
                // Any other key returns false and continues to normal handling.
                false
            }
        }
    }

    // The null indication, with its own remembered interaction source, makes mask clicks show no
    // ripple or highlight.
    BoxWithConstraints(
        modifier = modifier
            .background(maskColor)
            .onPreviewKeyEvent(onKeyEvent)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onMaskClick
            )
    ) {
        // Passing this BoxWithConstraints scope as boxScope lets the content read the overlay's
        // constraints.
        NativeModalOverlayContent(
            dragState = dragState,
            density = density,
            position = position,
            panelModifier = panelModifier,
            preset = preset,
            panelAlpha = panelAlpha,
            panelScale = panelScale,
            transformOrigin = transformOrigin,
            mouseOriginInWindow = mouseOriginInWindow,
            width = width,
            draggable = draggable,
            dragBounds = dragBounds,
            closable = closable,
            title = title,
            text = text,
            positiveText = positiveText,
            negativeText = negativeText,
            dialogType = dialogType,
            showIcon = showIcon,
            cardSize = cardSize,
            bordered = bordered,
            segmented = segmented,
            contentScrollable = contentScrollable,
            contentHeight = contentHeight,
            onClose = onClose,
            onPositiveClick = onPositiveClick,
            onNegativeClick = onNegativeClick,
            header = header,
            headerExtra = headerExtra,
            footer = footer,
            action = action,
            body = body,
            boxScope = this
        )
    }
}
