/*
 * Renders a thin, focusable vertical strip that turns pointer drags, arrow keys, Enter and taps
 * into sider width callbacks, and keeps no width state of its own. A drag calls onResizeStart once
 * and then onResizeDelta for each move, with the horizontal movement converted to Dp. It calls
 * onResizeEnd when the drag ends or is cancelled. Arrow keys call onResizeStep with a fixed step,
 * and Enter or a tap calls onReset. For both positions, a positive value means the handle moved
 * away from the sider's outer edge.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import java.awt.Cursor
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
internal fun NativeLayoutSiderResizeHandle(
    modifier: Modifier,
    position: NativeLayoutSiderPosition,
    onResizeStart: () -> Unit,
    onResizeEnd: () -> Unit,
    onResizeDelta: (Dp) -> Unit,
    onResizeStep: (Dp) -> Unit,
    onReset: () -> Unit,
) {
    val density = LocalDensity.current
    val palette = NativeThemeDefaults.palette
    // Each arrow key press moves by this fixed amount. Only its sign depends on which side the
    // sider sits.
    val keyboardStep = 12.dp
    // The pointer handlers below outlive recompositions, so they read the latest callbacks.
    val currentOnResizeStart by rememberUpdatedState(onResizeStart)
    val currentOnResizeDelta by rememberUpdatedState(onResizeDelta)
    val currentOnReset by rememberUpdatedState(onReset)

    Box(
        modifier = modifier
            .fillMaxHeight()
            .zIndex(3f)
            .width(10.dp)
            .background(palette.primary.copy(alpha = 0.06f))
            .pointerHoverIcon(PointerIcon(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)))
            .semantics { contentDescription = "Resize sider" }
            .focusable()
            // Arrow keys resize by a fixed step, Enter resets the width.
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) {
                    // Only key-down events are handled. Returning false lets key-up events pass on
                    // to other handlers.
                    return@onPreviewKeyEvent false
                }
                when {
                    // For a Left sider, the Left arrow reports -12.dp. For a Right sider, it
                    // reports +12.dp, so in both cases the arrow points the way the handle moves.
                    keyEvent.key == Key.DirectionLeft -> {
                        onResizeStep(
                            if (position == NativeLayoutSiderPosition.Left) {
                                -keyboardStep
                            } else {
                                keyboardStep
                            },
                        )
                        // Returning true consumes the key so parents and focus traversal do not
                        // also act on it.
                        true
                    }
                    keyEvent.key == Key.DirectionRight -> {
                        onResizeStep(
                            if (position == NativeLayoutSiderPosition.Left) {
                                keyboardStep
                            } else {
                                -keyboardStep
                            },
                        )
                        true
                    }
                    keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter -> {
                        onReset()
                        true
                    }
                    else -> false
                }
            }
            .pointerInput(position) {
                // The detector is keyed on position, so it restarts with the new sign rule when
                // the sider switches sides.
                detectDragGestures(
                    onDragStart = { currentOnResizeStart() },
                    onDragEnd = { onResizeEnd() },
                    onDragCancel = { onResizeEnd() },
                ) { change, dragAmount ->
                    change.consume()
                    // Example: for a Right sider, dragging 5px to the left gives dragAmount.x =
                    // -5, so deltaPx = 5.
                    val deltaPx = if (position == NativeLayoutSiderPosition.Left) {
                        dragAmount.x
                    } else {
                        -dragAmount.x
                    }
                    // Pixels are converted using the density read at composition. At density 2, a
                    // 10px move is reported as 5.dp.
                    currentOnResizeDelta(with(density) { deltaPx.toDp() })
                }
            }
            .pointerInput(Unit) {
                // Tap detection runs in its own pointerInput, keyed on Unit so it is never
                // restarted. A tap on the strip resets the width, the same as Enter.
                detectTapGestures(onTap = { currentOnReset() })
            },
    )
}
