/*
 * Builds the image preview's toolbar row and provides graphics-layer helpers that apply animated
 * translation, rotation and scale to the preview image. The toolbar composable draws a 48dp row
 * with a shadow and rounded clip. It then either hands a NativeImageToolbarScope to a
 * caller-supplied renderToolbar lambda or renders a default button sequence. Every button rendered
 * through that scope reports its clicks through onAction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Moves and rotates the preview image layer by the animated offset and rotation.
private fun GraphicsLayerScope.applyPreviewOverlayTransform(
    animatedOffsetX: State<Float>,
    animatedOffsetY: State<Float>,
    animatedRotate: State<Float>,
) {
    // The layer's values are replaced, not accumulated, so each call sets the absolute offset and
    // the rotation in degrees.
    translationX = animatedOffsetX.value
    translationY = animatedOffsetY.value
    rotationZ = animatedRotate.value
}

// Scales the preview image layer uniformly by the animated scale.
internal fun GraphicsLayerScope.applyPreviewOverlayScale(animatedScale: State<Float>) {
    // Both axes get the same value, so the image keeps its aspect ratio.
    scaleX = animatedScale.value
    scaleY = animatedScale.value
}

@Composable
internal fun AnimatedVisibilityScope.nativeImagePreviewToolbarContent(
    toolbarShadowElevation: Dp,
    toolbarShape: RoundedCornerShape,
    toolbarShadowColor: Color,
    toolbarColor: Color,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)?,
    showGroupActions: Boolean,
    showToolbarTooltip: Boolean,
    toolbarIconColor: Color,
    onAction: (NativeImageToolbarAction) -> Unit,
) {
    // The shadow is applied before the clip so it falls outside the rounded shape; clipping first
    // would cut it off.
    Row(
        modifier = Modifier
            .height(48.dp)
            .shadow(toolbarShadowElevation, shape = toolbarShape, ambientColor = toolbarShadowColor, spotColor = toolbarShadowColor)
            .clip(toolbarShape)
            .background(color = toolbarColor)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // remember, keyed on onAction and action, keeps each button's click lambda stable across
        // recompositions until either key changes.
        val scope = NativeImageToolbarScope { action: NativeImageToolbarAction ->
            NativeImageToolbarButton(
                action,
                showToolbarTooltip,
                toolbarIconColor,
                remember(onAction, action) { { onAction(action) } },
            )
        }
        // A custom renderToolbar replaces the whole default set, so showGroupActions has no effect
        // on it.
        if (renderToolbar != null) {
            scope.renderToolbar()
        } else {
            // Prev/Next only make sense when the preview shows a group of images.
            if (showGroupActions) {
                scope.renderAction(NativeImageToolbarAction.Prev)
                scope.renderAction(NativeImageToolbarAction.Next)
            }
            // Buttons appear left to right in call order, so Close always ends the default row.
            scope.renderAction(NativeImageToolbarAction.RotateCounterclockwise)
            scope.renderAction(NativeImageToolbarAction.RotateClockwise)
            scope.renderAction(NativeImageToolbarAction.ResizeToOriginalSize)
            scope.renderAction(NativeImageToolbarAction.ZoomOut)
            scope.renderAction(NativeImageToolbarAction.ZoomIn)
            scope.renderAction(NativeImageToolbarAction.Download)
            scope.renderAction(NativeImageToolbarAction.Close)
        }
    }
}
