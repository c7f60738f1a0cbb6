/*
 * Renders an image preview inside a padded, centered box, choosing between the loaded bitmap and
 * an error view from the load result. A loaded bitmap is first fitted to the container minus
 * padding. An outer box applies the animated scale, offset and rotation and hosts the tap and drag
 * handlers. Those handlers write the shared scale, offset and dragging states, while drawing reads
 * only the animated State values passed in. An inner box keeps the fitted size and carries the
 * caller's modifier and an overlay scale.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.awt.Cursor
import kotlin.math.min

@Composable
internal fun AnimatedVisibilityScope.nativeImagePreviewContent(
    result: NativeImageLoadResult,
    density: Density,
    containerSize: IntSize,
    displayedSrc: String,
    animatedOffsetX: State<Float>,
    animatedOffsetY: State<Float>,
    animatedRotate: State<Float>,
    animatedScale: State<Float>,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    dragging: MutableState<Boolean>,
    previewModifier: Modifier
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        when {
            // 图片加载成功，显示图片预览
            result.bitmap != null -> {
                val bitmap = result.bitmap
                // Matches the 16.dp padding on both sides of the outer Box, so the fit uses the
                // space the padding really leaves.
                val paddingSizePx = with(density) { 32.dp.toPx() }
                // Clamping to 1 keeps the divisors positive when the container is smaller than the
                // padding, e.g. 20px wide gives -12, clamped to 1.
                val availableWidth = (containerSize.width - paddingSizePx).coerceAtLeast(1f)
                val availableHeight = (containerSize.height - paddingSizePx).coerceAtLeast(1f)
                // Never above 1, so images only shrink to fit and are never enlarged. For example,
                // a 2000x1000 bitmap in 1000x800 of space gives min(0.5, 0.8) = 0.5, while a
                // 100x100 bitmap stays at 1.
                val baseScale = min(1f, min(availableWidth / bitmap.width, availableHeight / bitmap.height))
                val imageWidthDp = with(density) { (bitmap.width * baseScale).toDp() }
                val imageHeightDp = with(density) { (bitmap.height * baseScale).toDp() }
                // requiredSize ignores the parent constraints, so a zoomed image may grow past the
                // container instead of being clamped.
                Box(
                    modifier = Modifier
                        .requiredSize(
                            imageWidthDp * animatedScale.value,
                            imageHeightDp * animatedScale.value
                        )
                        .pointerHoverIcon(PointerIcon(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)))
                        .pointerInput(displayedSrc, scale.floatValue, remember(result, density, containerSize) {
                            NativeImagePreviewTapHandler(result, density, containerSize, scale, offsetX, offsetY)
                        })
                        .pointerInput(displayedSrc, remember(result, density, containerSize) {
                            NativeImagePreviewDragHandler(dragging, scale, result, density, containerSize, offsetX, offsetY)
                        })
                        .graphicsLayer(remember<GraphicsLayerScope.() -> Unit>(animatedOffsetX, animatedOffsetY, animatedRotate) {
                            {
                                translationX = animatedOffsetX.value
                                translationY = animatedOffsetY.value
                                rotationZ = animatedRotate.value
                            }
                        }),
                    contentAlignment = Alignment.Center
                ) {
                    // Stays at the fitted size; the caller's modifier comes after requiredSize, so
                    // it measures against that size.
                    Box(
                        modifier = Modifier
                            .requiredSize(imageWidthDp, imageHeightDp)
                            .then(previewModifier)
                            .graphicsLayer(remember<GraphicsLayerScope.() -> Unit>(animatedScale) { { applyPreviewOverlayScale(animatedScale) } }),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // FillBounds cannot distort the image, because the box already has the
                        // bitmap's aspect ratio.
                        Image(
                            bitmap = bitmap,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
            }

            // When there is neither a bitmap nor a failure, the padded box stays empty.
            result.failed -> {
                NativeImagePreviewError()
            }
        }
    }
}
