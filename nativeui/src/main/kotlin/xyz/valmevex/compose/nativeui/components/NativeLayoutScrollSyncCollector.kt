/*
 * Moves a ScrollState to a desired offset. Values arrive as pairs of desired offset and maximum,
 * and the offset is capped at that maximum before use.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.abs

internal class NativeLayoutScrollSyncCollector(
    private val scrollState: ScrollState,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val desired = value.first
        val maxValue = value.second
        val target = desired.coerceAtMost(maxValue)
        // Gaps of 2 px or less are ignored. At value 100, target 102 is skipped and target 103
        // scrolls.
        if (abs(target - scrollState.value) > 2) {
            scrollState.scrollTo(target)
        }
    }
}
