package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Keeps the notification nodes in state, merges incoming items into them and lays them out.
@Composable
fun NativeNotificationViewport(
    items: List<NativeNotificationItem>,
    onDismiss: (Long) -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = NativeNotificationWidth,
    max: Int = 0,
    scrollable: Boolean = true,
    placement: NativeNotificationPlacement = NativeNotificationPlacement.TopRight,
    edgePadding: Dp = 12.dp,
    maxHeight: Dp = Dp.Unspecified,
) {
    // Nodes outlive their items, so a removed item stays rendered while Exiting.
    val nodesState = remember { mutableStateOf<List<NativeNotificationNode>>(emptyList()) }
    var nodes by nodesState

    // Passed to content as the exit animation length for Exiting nodes.
    val exitDurationMs = 300L
    val scrollState = rememberScrollState()
    val alignment = when (placement) {
        NativeNotificationPlacement.TopLeft -> Alignment.TopStart
        NativeNotificationPlacement.BottomLeft -> Alignment.BottomStart
        NativeNotificationPlacement.TopRight -> Alignment.TopEnd
        NativeNotificationPlacement.BottomRight -> Alignment.BottomEnd
        NativeNotificationPlacement.Top -> Alignment.TopCenter
        NativeNotificationPlacement.Bottom -> Alignment.BottomCenter
    }
    // Only the newest [max] items are shown; the older ones above the cap
    // are handed to [onDismiss] so the host removes them.
    val visibleItems = remember(items, max) {
        // A max of 0 or less means no cap and every item is shown.
        if (max > 0 && items.size > max) items.takeLast(max) else items
    }
    LaunchedEffect(items, max) {
        if (max > 0 && items.size > max) {
            // dropLast(max) keeps everything except the newest max entries, so with 7 items and
            // max 5 the first 2 ids go to onDismiss. This reruns whenever items or max change.
            items.dropLast(max).forEach { onDismiss(it.id) }
        }
    }
    // Merge new items into state; existing nodes whose id is no longer in
    // the visible items are marked Exiting (kept rendered for the exit
    // animation) instead of snapping out.
    LaunchedEffect(visibleItems) {
        // Keyed by id, so if ids repeat, the last item with that id wins.
        val incomingIds = visibleItems.associateBy { it.id }
        val existingIds = nodes.map { it.item.id }.toSet()
        val added = visibleItems.filter { it.id !in existingIds }
        val merged =
            nodes.map { node ->
                if (node.item.id in incomingIds.keys) {
                    // Refresh item (same id, content may have changed) and
                    // set it back to Visible in case it was exiting.
                    node.copy(
                        item = incomingIds[node.item.id]!!,
                        phase = NativeNotificationPhase.Visible,
                    )
                } else if (node.phase == NativeNotificationPhase.Exiting) {
                    // Already animating out.
                    node
                } else {
                    // No longer in items → dismiss with exit
                    // animation instead of instant disappearance.
                    node.copy(phase = NativeNotificationPhase.Exiting)
                }
            } + added.map { NativeNotificationNode(item = it, phase = NativeNotificationPhase.Visible) }
        // Existing nodes keep their order, including exiting ones. New items are appended in their
        // order in visibleItems.
        nodes = merged
    }
    val viewportHovered = remember { mutableStateOf(false) }
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        // Nodes and hover are passed as state holders, so content reads the current state rather
        // than the value captured here.
        NativeNotificationViewportContent(
            viewportMaxHeight = maxHeight,
            viewportAlignment = alignment,
            placement = placement,
            viewportPadding = edgePadding,
            contentWidth = width,
            scrollable = scrollable,
            viewportHovered = viewportHovered,
            viewportScrollState = scrollState,
            nodes = nodesState,
            exitCleanupMillis = exitDurationMs,
            onDismiss = onDismiss,
        )
    }
}
