/*
 * Scrolls the log's vertical scrollbar to a resolved top offset after waiting one frame.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

/**
 * 执行 scroll action：先用 `withFrameNanos` 等待一帧，再按 maxValue 解析目标位置并滚动。
 */
internal suspend fun nativeLogScrollAction(
    options: NativeLogScrollOptions,
    scrollbarState: NativeScrollbarState,
    silentPending: MutableState<Boolean>,
) {
    // Suspending until the next frame means maxValue is read after that frame rather than
    // immediately.
    withFrameNanos { }

    val targetTop = nativeLogResolveScrollTop(options, scrollbarState.verticalScrollState.maxValue) ?: return
    // Returning here when already at the target keeps silentPending from being set when no scroll
    // happens.
    if (targetTop == scrollbarState.verticalScrollState.value) return

    if (options.silent) silentPending.value = true
    scrollbarState.scrollTo(targetTop)
}
