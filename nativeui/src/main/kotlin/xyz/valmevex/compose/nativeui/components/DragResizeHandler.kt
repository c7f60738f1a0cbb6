/*
 * Resizes a multiline text input by vertical drag. Each gesture starts from the height in
 * latestTextareaHeight at that moment and writes each new height, never below minHeight, into
 * resizedHeight.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/** Drag-resize pointer input handler for multiline text inputs. */
internal class DragResizeHandler(
    private val density: Density,
    private val latestTextareaHeight: State<Dp>,
    private val minHeight: Dp,
    private val resizedHeight: MutableState<Dp>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        var dragStartPx = 0f
        // Holds the raw, unclamped sum of y movement. After dragging below minHeight, the pointer
        // must travel back past that overshoot before the height grows again.
        var totalDrag = 0f
        // Example at density 2: a start of 200px and drags totalling -260px give -60px, which is
        // -30dp and is raised to minHeight.
        detectDragGestures(
            onDragStart = {
                dragStartPx = with(density) { latestTextareaHeight.value.toPx() }
                totalDrag = 0f
            },
            onDrag = { change, dragAmount ->
                change.consume()
                totalDrag += dragAmount.y
                val nextHeight = with(density) { (dragStartPx + totalDrag).toDp() }
                resizedHeight.value = nextHeight.coerceAtLeast(minHeight)
            }
        )
    }
}
