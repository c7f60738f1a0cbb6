package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/** Render local Compose modals above application content. */
@Composable
fun NativeModalProvider(modifier: Modifier = Modifier, state: NativeModalHostState, content: @Composable BoxScope.() -> Unit) {
    NativeModalPointerTracker(modifier) {
        content()
        // The host is placed after the content so modals draw above it.
        NativeModalHost(state)
    }
}

/** Render the modals in the host state. */
@Composable
fun NativeModalHost(state: NativeModalHostState) {
    // One modal per item, in list order, so later items draw above earlier ones.
    state.items.forEach { item ->
        NativeModal(
            show = item.visible,
            onUpdateShow = { visible ->
                if (!visible) {
                    /**
                     * Destroy a modal once it is no longer shown.
                     */
                    state.destroy(item.id)
                }
            },
        )
    }
}

@Composable
private fun NativeModalPointerTracker(
    modifier: Modifier,
    state: NativeModalPointerState? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    var rootPositionInWindow by remember {
        mutableStateOf(Offset.Zero)
    }
    Box(
        modifier = modifier.onGloballyPositioned { coordinates ->
            rootPositionInWindow = coordinates.positionInWindow()
        }.pointerInput(state, rootPositionInWindow) {
            awaitPointerEventScope {
                while (true) {
                    // The Initial pass lets the tracker see a press before any child can consume
                    // it, and it consumes nothing, so children still get every event.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    if (state != null && event.type == PointerEventType.Press) {
                        // Pointer positions are local to the tracker; shift them into window coordinates.
                        state.mouseOriginInWindow = rootPositionInWindow + event.changes.first().position
                    }
                }
            }
        },
        content = content,
    )
}

/**
 * Rounds each axis to the nearest integer, e.g. Offset(10.5f, 3.4f) becomes IntOffset(11, 3).
 */
internal fun Offset.round() = IntOffset(x.roundToInt(), y.roundToInt())
