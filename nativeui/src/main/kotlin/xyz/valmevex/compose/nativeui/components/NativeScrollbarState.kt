/*
 * Wraps a vertical and a horizontal Compose ScrollState so callers can send absolute, relative,
 * top and bottom scroll commands from a coroutine. Each method suspends while it calls
 * ScrollState.scrollTo, and when both axes are given the vertical axis moves first.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Stable

/**
 * 自定义滚动条命令状态，提供 scrollTo/scrollBy 和快捷方法。
 *
 * 它只包装 Compose 的 [verticalScrollState] 与 [horizontalScrollState]，底层滚动仍由原生 Compose 容器执行。
 */
@Stable
public class NativeScrollbarState(
    public val verticalScrollState: ScrollState,
    public val horizontalScrollState: ScrollState,
) {
    /** 滚动到绝对坐标。坐标为 `null` 的轴保持当前滚动位置。 */
    public suspend fun scrollTo(top: Int? = null, left: Int? = null) {
        // Negative targets are raised to 0. A null axis is skipped, so scrollTo() with no
        // arguments changes nothing.
        top?.let { verticalScrollState.scrollTo(it.coerceAtLeast(0)) }
        left?.let { horizontalScrollState.scrollTo(it.coerceAtLeast(0)) }
    }

    /** 按指定偏移量滚动，结果自动钳制到 `ScrollState.maxValue`，不允许 overscroll 越界。 */
    public suspend fun scrollBy(top: Int = 0, left: Int = 0) {
        // Example: value 90, maxValue 100, top 30 gives 120, which is clamped to 100. A zero
        // offset skips the call.
        if (top != 0) verticalScrollState.scrollTo(
            (verticalScrollState.value + top).coerceIn(0, verticalScrollState.maxValue),
        )
        if (left != 0) horizontalScrollState.scrollTo(
            (horizontalScrollState.value + left).coerceIn(0, horizontalScrollState.maxValue),
        )
    }

    public suspend fun scrollToTop() {
        verticalScrollState.scrollTo(0)
    }

    /**
     * Reads maxValue at call time.
     */
    public suspend fun scrollToBottom() {
        verticalScrollState.scrollTo(verticalScrollState.maxValue)
    }
}
