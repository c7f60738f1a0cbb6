/*
 * Stacks one placement bucket's message nodes in a column, rendering each through
 * NativeMessagePlacementItem with the same placement, timing values and callbacks. The column is
 * either fixed to, or capped at, the message width plus the shadow inset on both sides.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Builds the aligned native message column shown inside one placement bucket.
@Composable
internal fun NativeMessagePlacementColumn(
    nodes: List<NativeMessageNode>,
    groupPlacement: NativeMessagePlacement,
    width: Dp,
    durationMillis: Long?,
    defaultDurationMillis: Long,
    exitCleanupMillis: Long,
    onDismiss: (Long) -> Unit,
    onExited: (Long) -> Unit,
    fillPlacementWidth: Boolean,
    modifier: Modifier = Modifier,
) {
    val fromBottom = groupPlacement.isBottomPlacement()
    val alignment = groupPlacement.messageAlignment()
    // Leave room for the shadow on both sides of the message.
    val maxGroupWidth = width + NativeMessageShadowHorizontalInset * 2
    // When filling, the column always takes the full widened width; otherwise it only caps it, so
    // narrower content can shrink. With a 300.dp width and an inset of, say, 12.dp, both cases use
    // 324.dp.
    val columnModifier = if (fillPlacementWidth) {
        modifier.width(maxGroupWidth)
    } else {
        modifier.widthIn(max = maxGroupWidth)
    }
    // Zero spacing puts no gap between messages, which appear in list order.
    Column(
        modifier = columnModifier,
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = alignment,
    ) {
        for (node in nodes) {
            // Keying by item id keeps each message's remembered state with that message when nodes
            // are added, removed or reordered, instead of with its slot.
            key(node.item.id) {
                NativeMessagePlacementItem(
                    node = node,
                    placement = groupPlacement,
                    fromBottom = fromBottom,
                    durationMillis = durationMillis,
                    defaultDurationMillis = defaultDurationMillis,
                    exitCleanupMillis = exitCleanupMillis,
                    onDismiss = onDismiss,
                    onExited = onExited,
                    fillPlacementWidth = fillPlacementWidth,
                )
            }
        }
    }
}
