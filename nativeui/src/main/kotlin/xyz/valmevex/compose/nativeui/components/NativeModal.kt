/*
 * Sets up a modal layer for a subtree. NativeModalProvider publishes a host state through a
 * composition local and wraps the content in a full-size pointer tracker. It then draws
 * NativeModalHost after the content. The tracker reports each press position, in window
 * coordinates, to a pointer state that it also publishes through its own local. useNativeModal
 * reads the host state back and fails when no provider sits above the caller. Easing, timing, size
 * and shadow constants are declared alongside.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One shadow pass; NativeModalShadowLayers stacks three of these with growing blur and elevation.
 */
@Immutable
data class NativeModalShadowLayer(
    val elevation: Dp,
    val blur: Dp,
    val offsetY: Dp,
    val alpha: Float,
)

@Composable
fun rememberNativeModalPointerState(): NativeModalPointerState = remember {
    NativeModalPointerState()
}

@Composable
fun NativeModalPointerTracker(
    modifier: Modifier = Modifier,
    state: NativeModalPointerState = rememberNativeModalPointerState(),
    content: @Composable BoxScope.() -> Unit,
) {
    // Position of this node in the window, updated on every layout pass.
    var rootPositionInWindow by remember { mutableStateOf(Offset.Zero) }
    // Descendants read the same instance that the gesture loop below writes to.
    CompositionLocalProvider(LocalNativeModalPointerState provides state) {
        Box(
            modifier = modifier.onGloballyPositioned { rootPositionInWindow = it.positionInWindow() }
                .pointerInput(state, rootPositionInWindow) {
                    awaitPointerEventScope {
                        while (true) {
                            // The Initial pass sees a press before any child can consume it, and
                            // consumes nothing, so children still get every event.
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            // Only presses reach recordPress; moves and releases pass through
                            // untouched.
                            if (event.type == PointerEventType.Press) {
                                // Pointer positions are local to the tracker; shift them into window
                                // coordinates.
                                state.recordPress(rootPositionInWindow + event.changes.first().position)
                            }
                        }
                    }
                },
            content = content,
        )
    }
}

@Composable
fun rememberNativeModalState(): NativeModalHostState = remember { NativeModalHostState() }

@Composable
fun useNativeModal(): NativeModalHostState = LocalNativeModalState.current
    ?: error("NativeModalProvider is required before useNativeModal().")

@Composable
fun NativeModalProvider(
    modifier: Modifier = Modifier,
    state: NativeModalHostState = rememberNativeModalState(),
    content: @Composable BoxScope.() -> Unit,
) {
    CompositionLocalProvider(LocalNativeModalState provides state) {
        // fillMaxSize makes the tracker cover the whole provider area, so presses anywhere in it
        // are seen.
        NativeModalPointerTracker(modifier = modifier.fillMaxSize()) {
            content()
            // Being the Box's last child, the host draws above the content.
            NativeModalHost(state = state)
        }
    }
}

private val NativeModalEnterEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)
private val NativeModalLeaveEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)
private const val NativeModalDurationMillis = 250
private const val NativeModalMouseOriginTtlMillis = 64L
private const val NativeModalMouseOriginMeasureWaitFrames = 4

internal val NativeModalDefaultMaxWidth = 600.dp
internal val NativeModalViewportInset = 16.dp
internal val NativeModalPopupShadowInset = 56.dp

internal val NativeModalShadowLayers = listOf(
    NativeModalShadowLayer(elevation = 6.dp, blur = 16.dp, offsetY = (-9).dp, alpha = 0.78f),
    NativeModalShadowLayer(elevation = 9.dp, blur = 28.dp, offsetY = 0.dp, alpha = 0.49f),
    NativeModalShadowLayer(elevation = 12.dp, blur = 30.dp, offsetY = 10.dp, alpha = 0.29f),
)

/**
 * The null default is what lets useNativeModal detect a missing provider.
 */
private val LocalNativeModalState = staticCompositionLocalOf<NativeModalHostState?> {
    null
}

internal val LocalNativeModalPointerState = staticCompositionLocalOf<NativeModalPointerState?> {
    null
}
