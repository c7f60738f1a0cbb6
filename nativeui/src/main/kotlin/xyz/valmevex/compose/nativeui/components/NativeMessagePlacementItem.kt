/*
 * Renders placed messages and removes each one after its exit. A viewport group passes its nodes
 * to NativeMessagePlacementColumn with a remover that filters the shared nodes state by item id.
 * Each placed item follows its node's phase. While the phase is Visible, the message shows with
 * its resolved auto-close duration. After the phase changes, the item plays the exit, calls
 * onLeave, waits exitCleanupMillis, calls onExited, and then calls onAfterLeave.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import kotlinx.coroutines.delay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeMessageDefaults

// The composable content of a viewport group, the id-based removal of message nodes,
// and the content of a single placed message item.
@Composable
private fun NativeMessageViewportGroup(
    placementNodes: List<NativeMessageNode>,
    groupPlacement: NativeMessagePlacement,
    gap: Dp,
    messageDefaults: NativeMessageDefaults?,
    defaultDurationMillis: Long,
    exitCleanupMillis: Long,
    onDismiss: (Long) -> Unit,
    nodes: MutableState<List<NativeMessageNode>>,
) {
    // Drops a node from the viewport once its exit animation has finished.
    val removeNode = remember {
        { id: Long ->
            NativeMessageViewportDismissNode(nodes, id)
        }
    }
    // Group defaults may be absent, so durationMillis can be null here; the item falls back to
    // defaultDurationMillis.
    NativeMessagePlacementColumn(
        placementNodes,
        groupPlacement,
        gap,
        durationMillis = messageDefaults?.durationMillis,
        defaultDurationMillis = defaultDurationMillis,
        exitCleanupMillis = exitCleanupMillis,
        onDismiss = onDismiss,
        onExited = removeNode,
        fillPlacementWidth = false,
    )
}

private fun NativeMessageViewportDismissNode(
    nodes: MutableState<List<NativeMessageNode>>,
    id: Long,
) {
    // Assigning a new list lets readers of the state see the change. Every node with a matching id
    // is dropped, and an unknown id leaves the same contents.
    nodes.value = nodes.value.filterNot { it.item.id == id }
}

private fun NativeMessageViewportRemoveNode(
    nodes: MutableState<List<NativeMessageNode>>,
    id: Long,
) {
    nodes.value = nodes.value.filterNot { it.item.id == id }
}

@Composable
internal fun AnimatedVisibilityScope.NativeMessagePlacementItemContent(
    node: NativeMessageNode,
    isVisible: Boolean,
    durationMillis: Long?,
    defaultDurationMillis: Long,
    groupPlacement: NativeMessagePlacement,
    onDismiss: (Long) -> Unit,
) {
    NativeMessage(
        content = node.item.content,
        modifier = Modifier,
        title = node.item.title,
        type = node.item.type,
        closable = node.item.closable,
        durationMillis = if (isVisible) {
            // The item's own duration wins, then the group's, then the default. For example, item
            // null and group 3000 gives 3000, and both null gives defaultDurationMillis. Once
            // hidden, the message gets 0 in place of any of these.
            node.item.durationMillis ?: durationMillis ?: defaultDurationMillis
        } else {
            0L
        },
        showIcon = node.item.showIcon,
        keepAliveOnHover = node.item.keepAliveOnHover,
        timestampText = node.item.timestampText,
        multiline = node.item.multiline,
        maxLines = node.item.maxLines,
        icon = node.item.icon,
        spinProps = node.item.spinProps,
        renderContent = node.item.renderContent,
        renderMessage = node.item.renderMessage,
        placement = groupPlacement,
        onClose = node.item.onClose,
        onRequestClose = remember(node, onDismiss) {
            {
                // Phase is checked when the close request arrives, so requests after dismissal do
                // not call onDismiss again.
                if (node.phase == NativeMessagePhase.Visible) {
                    onDismiss(node.item.id)
                }
            }
        },
    )
}

// Shows one placed message. Once it leaves the Visible phase it plays its exit and is dropped
// from its column after exitCleanupMillis.
@Composable
internal fun NativeMessagePlacementItem(
    node: NativeMessageNode,
    placement: NativeMessagePlacement,
    fromBottom: Boolean,
    durationMillis: Long?,
    defaultDurationMillis: Long,
    exitCleanupMillis: Long,
    onDismiss: (Long) -> Unit,
    onExited: (Long) -> Unit,
    fillPlacementWidth: Boolean,
) {
    val isVisible = node.phase == NativeMessagePhase.Visible
    // Starting at true with no enter transition means a node that is already non-Visible at first
    // composition goes straight into the exit.
    val visibleState = remember { MutableTransitionState(true) }
    // Setting the target on every recomposition is what drives the exit animation.
    visibleState.targetState = isVisible
    if (!isVisible) {
        // If the node returns to Visible, this effect leaves composition and is cancelled, so
        // onExited and onAfterLeave do not run.
        LaunchedEffect(node.item.id) {
            node.item.onLeave?.invoke()
            // This wait is a separate value and is not derived from the exit animation's length.
            delay(exitCleanupMillis)
            // Removal happens before onAfterLeave, so that callback runs after the node is gone
            // from the list.
            onExited(node.item.id)
            node.item.onAfterLeave?.invoke()
        }
    }
    // The message animates its own entry; this wrapper only plays the exit.
    AnimatedVisibility(
        visibleState = visibleState,
        modifier = if (fillPlacementWidth) Modifier.fillMaxWidth() else Modifier,
        enter = EnterTransition.None,
        exit = shrinkVertically(shrinkTowards = if (fromBottom) Alignment.Bottom else Alignment.Top) + fadeOut(),
    ) {
        NativeMessagePlacementItemContent(node, isVisible, durationMillis, defaultDurationMillis, placement, onDismiss)
    }
}
