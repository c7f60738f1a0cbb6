/*
 * Reports a press's x position to the press callback, suspends until the pointer lifts or the
 * gesture is cancelled, then calls the release callback.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.nativeRatePress(
    offset: Offset,
    currentOnPressDelegate: State<(Float) -> Unit>,
    currentOnReleaseDelegate: State<() -> Unit>,
) {
    // Each callback is read through .value at call time, so it is whatever the State holds then,
    // even if it changed while the press lasted.
    currentOnPressDelegate.value(offset.x)
    val released = tryAwaitRelease()
    // 无论按压是释放还是取消，都通知结束
    currentOnReleaseDelegate.value()
    if (!released) {
        return
    }
}
