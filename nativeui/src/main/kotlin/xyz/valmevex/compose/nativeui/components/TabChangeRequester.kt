/*
 * Turns a tab selection request into a guarded, asynchronous change. rememberTabChangeRequester
 * returns a callback that bumps a shared request counter and launches tryChangeIndex in the
 * composition's coroutine scope. tryChangeIndex drops invalid targets, awaits the optional
 * beforeChange veto, and reports the new index only if its request is still the latest.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
internal fun rememberTabChangeRequester(
    currentIndex: Int,
    items: List<String>,
    disabledIndices: Set<Int>,
    beforeChange: (suspend (targetIndex: Int, currentIndex: Int) -> Boolean)?,
    onSelectedChange: (Int) -> Unit,
): (Int) -> Unit {
    val scope = rememberCoroutineScope()
    var requestId by remember { mutableIntStateOf(0) }
    // The callback is rebuilt when any input changes, so each launched check uses the values
    // captured when the request was made.
    return remember(scope, currentIndex, items, disabledIndices, beforeChange, onSelectedChange) {
        { nextIndex: Int ->
            // Only the most recent request may apply its change.
            val id = requestId + 1
            // With requests 1 and 2 made while 1 is still suspended in beforeChange, only request
            // 2 can reach onSelectedChange.
            requestId = id
            scope.launch {
                tryChangeIndex(
                    currentIndex = currentIndex,
                    nextIndex = nextIndex,
                    items = items,
                    disabledIndices = disabledIndices,
                    beforeChange = beforeChange,
                    onSelectedChange = onSelectedChange,
                    shouldApply = { requestId == id },
                )
            }
        }
    }
}

internal suspend fun tryChangeIndex(
    currentIndex: Int,
    nextIndex: Int,
    items: List<String>,
    disabledIndices: Set<Int>,
    beforeChange: (suspend (targetIndex: Int, currentIndex: Int) -> Boolean)?,
    onSelectedChange: (Int) -> Unit,
    shouldApply: () -> Boolean,
) {
    // With three items, a nextIndex of 3 or -1 returns here without calling beforeChange.
    if (nextIndex !in items.indices || nextIndex in disabledIndices || nextIndex == currentIndex) {
        return
    }
    if (beforeChange != null) {
        val allowed = try {
            beforeChange(nextIndex, currentIndex)
        } catch (error: CancellationException) {
            throw error
        } catch (e: Throwable) {
            false
        }
        if (!allowed) {
            return
        }
    }
    if (!shouldApply()) {
        return
    }
    onSelectedChange(nextIndex)
}
