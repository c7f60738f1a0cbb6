/*
 * Reports horizontal and vertical scroll offsets to an optional callback whenever either changes,
 * suspending for as long as collection runs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun collectScroll(
    onScroll: ((Int, Int) -> Unit)?,
    horizontalScrollState: ScrollState,
    virtualScroll: Boolean,
    verticalScrollState: ScrollState,
    virtualScrollTop: MutableState<Int>,
) {
    // With no callback the function returns at once and nothing is observed.
    onScroll?.let { callback ->
        // With virtual scrolling the vertical offset is tracked separately from the scroll state.
        snapshotFlow {
            // distinctUntilChanged drops a pair equal to the previous one, so (0, 40) followed by
            // (0, 40) reports only once.
            horizontalScrollState.value to if (virtualScroll) virtualScrollTop.value else verticalScrollState.value
        }.distinctUntilChanged().collect(ScrollCollector(callback))
    }
}
