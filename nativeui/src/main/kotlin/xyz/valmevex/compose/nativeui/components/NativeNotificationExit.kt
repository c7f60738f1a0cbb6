/*
 * For an Exiting node, fires onLeave, waits the cleanup delay, fires onAfterLeave, then removes
 * the node from the shared list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun runExitCleanup(
    node: NativeNotificationNode,
    exitCleanupMillis: Long,
    nodes: MutableState<List<NativeNotificationNode>>,
) {
    if (node.phase != NativeNotificationPhase.Exiting) {
        return
    }

    node.item.onLeave?.invoke()
    delay(exitCleanupMillis)
    node.item.onAfterLeave?.invoke()
    // Matches by item id, so all nodes holding that id are removed.
    nodes.value = nodes.value.filterNot { it.item.id == node.item.id }
}
