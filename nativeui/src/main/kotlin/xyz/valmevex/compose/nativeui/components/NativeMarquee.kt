/*
 * Draws a horizontally scrolling marquee by laying out several copies of the same content side by
 * side and moving them left by an offset that advances every frame. The outer composable learns
 * the container width and the first copy's width, works out a gap, a stride and a copy count from
 * them, and runs a frame loop that keeps the offset below the stride. The track puts copy i at i
 * times stride minus offset, so when the offset wraps back to zero the picture looks the same and
 * the scroll seems endless. The loop only starts once the first copy has reported a nonzero width.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import kotlin.math.ceil

/**
 * Continuously scrolling marquee.
 *
 * - the content is repeated enough times to cover the container while scrolling
 * - [speed] is given in pixels per second
 * - without [autoFill], copies are separated by the free space left in the container;
 *   with [autoFill], copies follow each other without a gap
 */
@Composable
fun NativeMarquee(
    text: String,
    modifier: Modifier = Modifier,
    autoFill: Boolean = false,
    speed: Float = 48f,
) {
    // Uses the slot overload with a single-line Text that does not wrap and has visible overflow,
    // so the Text keeps its full natural width instead of being cut to the container.
    NativeMarquee(
        modifier = modifier,
        autoFill = autoFill,
        speed = speed,
    ) {
        Text(
            text = text,
            overflow = TextOverflow.Visible,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
fun NativeMarquee(
    modifier: Modifier = Modifier,
    autoFill: Boolean = false,
    speed: Float = 48f,
    content: @Composable () -> Unit,
) {
    var containerWidthPx by remember { mutableIntStateOf(0) }
    var contentWidthPx by remember { mutableIntStateOf(0) }
    var offsetPx by remember { mutableFloatStateOf(0f) }
    // Example: a container of 300 and content of 120 give a gap of 180 and a stride of 300. With
    // autoFill the gap is 0 and the stride is 120.
    val gapPx = remember(autoFill, containerWidthPx, contentWidthPx) {
        if (autoFill || containerWidthPx <= 0 || contentWidthPx <= 0) {
            0
        } else {
            (containerWidthPx - contentWidthPx).coerceAtLeast(0)
        }
    }
    val stridePx = remember(contentWidthPx, gapPx) { contentWidthPx + gapPx }
    // Example: a container of 300 and a stride of 120 give ceil(2.5) = 3, plus 2 = 5 copies, which
    // covers the part scrolled off to the left and the copy coming in from the right. Before
    // anything is measured, 2 copies are composed so the first one can report its width.
    val copyCount = remember(containerWidthPx, stridePx) {
        if (containerWidthPx <= 0 || stridePx <= 0) {
            2
        } else {
            ceil(containerWidthPx.toFloat() / stridePx).toInt().coerceAtLeast(1) + 2
        }
    }

    // Keyed on stride and speed, so a size or speed change restarts the scroll from offset zero. A
    // speed of zero or less leaves the content still.
    LaunchedEffect(stridePx, speed) {
        offsetPx = 0f
        if (stridePx <= 0 || speed <= 0f) return@LaunchedEffect

        // The first frame only sets the base time, so the first step is not measured from some
        // unrelated earlier timestamp.
        var lastFrameNanos = withFrameNanos { it }
        while (true) {
            val frameNanos = withFrameNanos { it }
            val elapsedSeconds = (frameNanos - lastFrameNanos) / 1_000_000_000f
            lastFrameNanos = frameNanos
            // The modulo keeps the offset in [0, stride). For example, with a stride of 120, an
            // offset of 119 plus 2 becomes 1.
            offsetPx = (offsetPx + speed * elapsedSeconds) % stridePx
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .clipToBounds()
            .onSizeChanged { containerWidthPx = it.width },
    ) {
        // Zero widths are ignored, so a collapsed measurement does not drop the stride back to
        // zero and stop the loop.
        NativeMarqueeTrack(
            copyCount = copyCount,
            stridePx = stridePx,
            offsetPx = offsetPx,
            onFirstItemWidthChanged = { width ->
                if (width > 0) contentWidthPx = width
            },
            content = content,
        )
    }
}

@Composable
private fun NativeMarqueeTrack(
    copyCount: Int,
    stridePx: Int,
    offsetPx: Float,
    onFirstItemWidthChanged: (Int) -> Unit,
    content: @Composable () -> Unit,
) {
    // Keyed on the offset, so a new policy is built on every frame, and that is what moves the
    // copies.
    val measurePolicy = remember(stridePx, offsetPx) {
        MeasurePolicy { measurables, constraints ->
            val itemConstraints = constraints.copy(
                minWidth = 0,
                maxWidth = Constraints.Infinity,
                minHeight = 0,
            )
            // Width is unbounded and the minimum width and height are cleared, so each copy
            // measures at its natural size and not at the container's size.
            val placeables = measurables.map { it.measure(itemConstraints) }
            // The track takes the container's width. If that width is unbounded, the track uses
            // the widest copy instead.
            val layoutWidth = if (constraints.maxWidth != Constraints.Infinity) {
                constraints.maxWidth
            } else {
                placeables.maxOfOrNull { it.width } ?: 0
            }
            val layoutHeight = placeables.maxOfOrNull { it.height } ?: 0
            // Coercing to at least 1 avoids a modulo by zero before the width is known. Until then
            // the copies sit one pixel apart.
            val stride = stridePx.coerceAtLeast(1)
            val normalizedOffset = offsetPx % stride.toFloat()

            layout(layoutWidth, layoutHeight) {
                placeables.forEachIndexed { index, placeable ->
                    val x = index * stride - normalizedOffset
                    val y = (layoutHeight - placeable.height) / 2
                    // The x position is truncated to whole pixels, and each copy is centred
                    // vertically in the tallest one.
                    placeable.placeRelative(x.toInt(), y)
                }
            }
        }
    }

    Layout(
        content = {
            repeat(copyCount) { index ->
                val itemModifier = if (index == 0) {
                    // All copies show the same content, so only the first copy reports its width.
                    Modifier.onSizeChanged { onFirstItemWidthChanged(it.width) }
                } else {
                    Modifier
                }
                NativeMarqueeItem(modifier = itemModifier, content = content)
            }
        },
        measurePolicy = measurePolicy,
    )
}

@Composable
private fun NativeMarqueeItem(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Has no keys, so it is built only once. It sizes the item to its widest child and stacks the
    // children at x = 0, centred vertically.
    val itemMeasurePolicy = remember {
        MeasurePolicy { measurables, constraints ->
            val itemConstraints = constraints.copy(
                minWidth = 0,
                maxWidth = Constraints.Infinity,
            )
            val placeables = measurables.map { it.measure(itemConstraints) }
            val itemWidth = placeables.maxOfOrNull { it.width } ?: 0
            val itemHeight = placeables.maxOfOrNull { it.height } ?: 0

            layout(itemWidth, itemHeight) {
                placeables.forEach { placeable ->
                    val y = (itemHeight - placeable.height) / 2
                    placeable.placeRelative(0, y)
                }
            }
        }
    }

    Layout(content = content, modifier = modifier, measurePolicy = itemMeasurePolicy)
}
