/*
 * Tracks a pending scroll target, its dispatch job and last frame time; clear cancels the job and
 * resets all three.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.Job

internal class NativeLazyScrollbarDragRequest {
    var targetScrollPx: Double? = null
    var job: Job? = null
    var lastDispatchFrameNanos: Long = 0L

    fun clear() {
        targetScrollPx = null
        job?.cancel()
        job = null
        lastDispatchFrameNanos = 0L
    }
}
