/*
 * Supports a modal panel. A card preset renders optional text and then the body inside NativeCard,
 * and a modifier paints a blurred box shadow behind the content. Another helper turns the mouse
 * position into a window-relative transform origin. The drag modifier writes accumulated offsets
 * into a shared NativeModalDragState and clamps them to the window using the panel size stored
 * there. While that size is still zero, offsets pass through unclamped.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect

import java.awt.Cursor
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.core.NativeCardSize

@Composable
internal fun NativeModalCardPreset(
    modifier: Modifier,
    title: String?,
    text: String?,
    size: NativeCardSize,
    bordered: Boolean,
    segmented: NativeCardSegmented,
    contentScrollable: Boolean,
    contentHeight: Dp?,
    closable: Boolean,
    draggableModifier: Modifier,
    onClose: () -> Unit,
    header: (@Composable RowScope.() -> Unit)?,
    headerExtra: (@Composable RowScope.() -> Unit)?,
    footer: (@Composable BoxScope.() -> Unit)?,
    body: (@Composable NativeModalScope.() -> Unit)?,
    scope: NativeModalScope,
) {
    // draggableModifier goes to the card's headerModifier, not to the outer modifier.
    NativeCard(
        title = title,
        size = size,
        bordered = bordered,
        closable = closable,
        contentScrollable = contentScrollable,
        contentHeight = contentHeight,
        headerModifier = draggableModifier,
        onClose = onClose,
        header = header,
        headerExtra = headerExtra,
        footer = footer,
        modifier = modifier,
        segmented = segmented,
    ) {
        // Null or empty text is skipped; when present it is laid out before the body.
        if (!text.isNullOrEmpty()) {
            BasicText(text = text)
        }
        body?.invoke(scope)
    }
}

/**
 * blurPx is a Skia blur sigma in pixels, so an elevation of 8 at density 2 gives 16, and a
 * negative elevation gives 0.
 */
internal fun Modifier.nativeModalBoxShadow(elevation: Float, color: Color): Modifier = this.drawWithCache {
    val blurPx = elevation.coerceAtLeast(0f) * density
    val shadowColor = color.toNativeModalSkiaColor()

    onDrawWithContent {
        drawIntoCanvas { canvas ->
            val paint = Paint().apply {
                this.color = shadowColor
                maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, blurPx)
            }
            // The shadow rectangle matches the layout size and is painted before drawContent, so
            // it sits behind the content.
            canvas.nativeCanvas.drawRect(Rect.makeWH(size.width, size.height), paint)
        }
        drawContent()
    }
}

internal fun Color.toNativeModalSkiaColor(): Int {
    // Each channel is clamped to 0..1, scaled and rounded; an alpha of 0.5 becomes 127.5 and
    // rounds to 128.
    fun channelToByte(value: Float): Int = (value.coerceIn(0f, 1f) * 255f).roundToInt()

    return org.jetbrains.skia.Color.makeARGB(
        channelToByte(alpha),
        channelToByte(red),
        channelToByte(green),
        channelToByte(blue),
    )
}

internal fun resolveNativeModalTransformOrigin(
    transformOrigin: NativeModalTransformOrigin,
    mouseOriginInWindow: Offset?,
    rootOrigin: IntOffset,
    windowSize: IntSize,
): TransformOrigin {
    // Falls back to Center when Center is requested, no mouse position is known, or either window
    // dimension is zero, which would divide by zero.
    if (
        transformOrigin != NativeModalTransformOrigin.Center &&
        mouseOriginInWindow != null &&
        windowSize.width > 0 &&
        windowSize.height > 0
    ) {
        val localX = mouseOriginInWindow.x - rootOrigin.x
        val localY = mouseOriginInWindow.y - rootOrigin.y
        // The result is a fraction of the window size. Mouse (300, 200), root (100, 50) and window
        // 800x600 give (0.25, 0.25).
        return TransformOrigin(
            localX / windowSize.width,
            localY / windowSize.height,
        )
    }
    return TransformOrigin.Center
}

@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.nativeModalDraggable(
    enabled: Boolean,
    dragBounds: NativeModalDragBounds,
    dragState: NativeModalDragState,
    rootOrigin: IntOffset,
    windowSize: IntSize,
): Modifier {
    // When disabled, neither the move cursor nor the gesture handler is attached.
    if (!enabled) return this
    return this
        .pointerHoverIcon(PointerIcon(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)))
        .pointerInput(dragBounds, rootOrigin, windowSize, dragState.panelSize) {
            detectDragGestures { change, dragAmount ->
                change.consume()
                // The drag deltas accumulate onto the stored offset, so the position persists
                // across separate drags.
                val nextOffset = dragState.offset + dragAmount
                // With None bounds, the panel may be dragged outside the window.
                dragState.offset = if (dragBounds == NativeModalDragBounds.None) {
                    nextOffset
                } else {
                    clampNativeModalDragOffset(
                        offset = nextOffset,
                        rootOrigin = rootOrigin,
                        panelSize = dragState.panelSize,
                        windowSize = windowSize,
                    )
                }
            }
        }
}

private fun clampNativeModalDragOffset(
    offset: Offset,
    rootOrigin: IntOffset,
    panelSize: IntSize,
    windowSize: IntSize,
): Offset {
    // A zero panel or window size means nothing is measured yet, so the offset is returned
    // unchanged.
    if (panelSize.width == 0 || panelSize.height == 0 || windowSize.width == 0 || windowSize.height == 0) return offset

    // 这里把最终 offset 定义成“相对于 dialog 预留矩形左上角的附加位移”，
    // 因此约束只需要基于 window 宽高和已量好的真实弹框尺寸做范围收口。
    val minX = -rootOrigin.x.toFloat()
    val minY = -rootOrigin.y.toFloat()
    // A panel larger than the window must not produce an empty range.
    val maxX = (windowSize.width - rootOrigin.x - panelSize.width).toFloat().coerceAtLeast(minX)
    val maxY = (windowSize.height - rootOrigin.y - panelSize.height).toFloat().coerceAtLeast(minY)
    return Offset(
        x = offset.x.coerceIn(minX, maxX),
        y = offset.y.coerceIn(minY, maxY),
    )
}

internal fun resolveNativeModalBaseOffset(
    containerSize: IntSize,
    childSize: IntSize,
    position: NativeModalPosition?,
    density: Density,
): IntOffset {
    fun Dp.toPxInt(density: Density): Int = with(density) { toPx().roundToInt() }

    val centeredX = (containerSize.width - childSize.width) / 2
    val centeredY = (containerSize.height - childSize.height) / 2
    // Left wins over right, and top over bottom; an axis with neither is centered.
    val x = when {
        position?.left != null -> position.left.toPxInt(density)
        // For example, container 800, child 300 and right 20dp at density 2 give 800 - 300 - 40 =
        // 460.
        position?.right != null -> containerSize.width - childSize.width - position.right.toPxInt(density)
        else -> centeredX
    }
    val y = when {
        position?.top != null -> position.top.toPxInt(density)
        position?.bottom != null -> containerSize.height - childSize.height - position.bottom.toPxInt(density)
        else -> centeredY
    }
    // Negative results become 0, so a child larger than its container is pinned to the top-left
    // instead of centered off-screen.
    return IntOffset(
        x = x.coerceAtLeast(0),
        y = y.coerceAtLeast(0),
    )
}
