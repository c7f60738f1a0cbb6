/*
 * Holds the state plumbing and geometry for an image preview overlay. A group content helper hands
 * its caller an open callback that selects an index and shows the preview. Thin accessors read and
 * write the Compose state holders for the show flag, displayed index, scale, rotation, offsets and
 * dragging. The show helpers write local state only when no external show value is given, then
 * invoke the callback if one is set. The geometry helpers share one fit rule: the bitmap is scaled
 * down, never up, to fit the container minus 32dp of padding.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

@Composable
private fun nativeImageGroupContent(
    content: (@Composable ((Int) -> Unit) -> Unit)?,
    previewSources: List<String>,
    currentControlled: Boolean,
    latestOnUpdateCurrent: State<(Int) -> Unit>,
    showControlled: Boolean,
    latestOnUpdateShow: State<(Boolean) -> Unit>,
    innerCurrent: MutableIntState,
    innerShow: MutableState<Boolean>,
) {
    // With no content, nothing is emitted and no open callback is built.
    if (content != null) {
        // Opening an item selects it and shows the preview.
        val openPreview = remember(
            previewSources,
            currentControlled,
            latestOnUpdateCurrent,
            showControlled,
            latestOnUpdateShow,
        ) {
            { index: Int ->
                innerCurrent.updateCurrent(previewSources, currentControlled, latestOnUpdateCurrent, index)
                innerShow.updateShow(showControlled, latestOnUpdateShow, true)
            }
        }
        content(openPreview)
    }
}

private fun readPreviewShow(innerShow: MutableState<Boolean>): Boolean {
    return innerShow.value
}

private fun writePreviewShow(innerShow: MutableState<Boolean>, value: Boolean) {
    innerShow.value = value
}

private fun previewUpdateShow(
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    next: Boolean,
) {
    // A null show means the flag is not driven from outside, so only then is the local state
    // written; the callback fires in both cases.
    if (show == null) {
        writePreviewShow(innerShow, next)
    }
    onUpdateShow?.invoke(next)
}

private fun previewClose(
    mergedShow: Boolean,
    onClose: (() -> Unit)?,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
) {
    // Closing an already hidden preview is a no-op, so onClose and onUpdateShow do not fire twice.
    if (!mergedShow) {
        return
    }
    // onClose runs before the show flag is set to false.
    onClose?.invoke()
    previewUpdateShow(show, onUpdateShow, innerShow, false)
}

private fun previewNotifyCurrent(onUpdateCurrent: ((Int) -> Unit)?, next: Int) {
    onUpdateCurrent?.invoke(next)
}

private fun readOverlayDisplayedCurrent(displayedCurrent: MutableIntState): Int {
    return displayedCurrent.intValue
}

private fun writeOverlayDisplayedCurrent(displayedCurrent: MutableIntState, value: Int) {
    displayedCurrent.intValue = value
}

internal fun readOverlayScale(scale: MutableFloatState): Float {
    return scale.floatValue
}

internal fun writeOverlayScale(scale: MutableFloatState, value: Float) {
    scale.floatValue = value
}

private fun readOverlayRotate(rotate: MutableFloatState): Float {
    return rotate.floatValue
}

internal fun writeOverlayRotate(rotate: MutableFloatState, value: Float) {
    rotate.floatValue = value
}

internal fun readOverlayOffsetX(offsetX: MutableFloatState): Float {
    return offsetX.floatValue
}

internal fun writeOverlayOffsetX(offsetX: MutableFloatState, value: Float) {
    offsetX.floatValue = value
}

internal fun readOverlayOffsetY(offsetY: MutableFloatState): Float {
    return offsetY.floatValue
}

internal fun writeOverlayOffsetY(offsetY: MutableFloatState, value: Float) {
    offsetY.floatValue = value
}

private fun readOverlayDragging(dragging: MutableState<Boolean>): Boolean {
    return dragging.value
}

internal fun writeOverlayDragging(dragging: MutableState<Boolean>, value: Boolean) {
    dragging.value = value
}

private fun readAnimatedScale(animatedScale: State<Float>): Float {
    return animatedScale.value
}

private fun readAnimatedRotate(animatedRotate: State<Float>): Float {
    return animatedRotate.value
}

private fun readAnimatedOffsetX(animatedOffsetX: State<Float>): Float {
    return animatedOffsetX.value
}

private fun readAnimatedOffsetY(animatedOffsetY: State<Float>): Float {
    return animatedOffsetY.value
}

internal fun overlayResetTransform(
    scale: MutableFloatState,
    rotate: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    dragging: MutableState<Boolean>,
) {
    // Returns to the identity transform: unit scale, no rotation, centred and not dragging.
    writeOverlayScale(scale, 1f)
    writeOverlayRotate(rotate, 0f)
    writeOverlayOffsetX(offsetX, 0f)
    writeOverlayOffsetY(offsetY, 0f)
    writeOverlayDragging(dragging, false)
}

// Scale at which the image is shown at its original pixel size, relative to the fitted size.
internal fun overlayOriginalSizeScale(
    result: NativeImageLoadResult?,
    density: Density,
    containerSize: IntSize,
): Float {
    // Without a loaded bitmap there is no size to compare, so zoom is left at 1.
    val bitmap = result?.bitmap ?: return 1f
    val padding = with(density) { 32.dp.toPx() }
    // The floor of 1 keeps the divisors positive when the container is smaller than the padding.
    val availableWidth = (containerSize.width - padding).coerceAtLeast(1f)
    val availableHeight = (containerSize.height - padding).coerceAtLeast(1f)
    // Example: a 1080x1920 container at density 3 gives 96px padding and 984x1824 available; a
    // 2000x1000 bitmap gives ratios 0.492 and 1.824, so containScale is 0.492 and the result is
    // about 2.03. A 500x500 bitmap fits unscaled, so containScale is 1 and so is the result.
    val containScale = minOf(
        1f,
        minOf(
            availableWidth / bitmap.width,
            availableHeight / bitmap.height,
        ),
    )
    return if (containScale > 0f) 1f / containScale else 1f
}

// Clamps the current offset so the scaled image does not leave the container.
internal fun overlayNormalizeOffsetForScale(
    result: NativeImageLoadResult?,
    density: Density,
    containerSize: IntSize,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    targetScale: Float,
): Pair<Float, Float> {
    val bitmap = result?.bitmap ?: return 0f to 0f
    val padding = with(density) { 32.dp.toPx() }
    val availableWidth = (containerSize.width - padding).coerceAtLeast(1f)
    val availableHeight = (containerSize.height - padding).coerceAtLeast(1f)
    val containScale = minOf(
        1f,
        minOf(
            availableWidth / bitmap.width,
            availableHeight / bitmap.height,
        ),
    )
    // Displayed size is the fitted size multiplied by the requested zoom.
    val imageWidth = bitmap.width * containScale * targetScale
    val imageHeight = bitmap.height * containScale * targetScale
    // The limit is half the overflow past the full container, not the padded area; an image that
    // fits gets 0, which forces it back to centre. Example: 984px fitted width at scale 2 is 1968
    // in a 1080 container, so maxOffsetX is 444.
    val maxOffsetX = ((imageWidth - containerSize.width) / 2f).coerceAtLeast(0f)
    val maxOffsetY = ((imageHeight - containerSize.height) / 2f).coerceAtLeast(0f)
    // The current offsets are only read and clamped here; writing the pair back is left to the
    // caller.
    return readOverlayOffsetX(offsetX)
        .coerceIn(-maxOffsetX, maxOffsetX) to
        readOverlayOffsetY(offsetY)
            .coerceIn(-maxOffsetY, maxOffsetY)
}

internal fun overlayMaxScale(
    result: NativeImageLoadResult?,
    density: Density,
    containerSize: IntSize,
): Float {
    // Zoom is capped at 3 or twice the original-size scale, whichever is larger: 2.03 gives about
    // 4.07, while an image shown at its own size gets 3.
    return maxOf(3f, overlayOriginalSizeScale(result, density, containerSize) * 2f)
}
