/*
 * Keeps a local list of message nodes in step with the caller's messages and draws them in one
 * column per placement group. The incoming list is first capped to its last entries, and the older
 * overflow is reported through onDismiss. A second effect merges the capped list into the nodes,
 * marking removed ones as Exiting instead of dropping them. Each group is drawn either inside a
 * non-focusable popup placed by a placement-aware position provider, or aligned and padded inside
 * a full-size box. A node leaves the list only when its column calls onExited.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Shows the given messages grouped by placement, either inside popups or in a plain box.
@Composable
fun NativeMessageViewport(
    messages: List<NativeMessageItem>,
    onDismiss: (messageId: Long) -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 720.dp,
    maxVisible: Int = 0,
    placement: NativeMessagePlacement? = NativeMessagePlacement.Top,
    edgePadding: Dp = 12.dp,
    defaultDurationMillis: Long = NativeMessageDefaultDurationMillis,
    popupLayer: Boolean = false,
) {
    // This list, not messages, decides what is drawn, so a message removed by the caller can still
    // be shown in its Exiting phase until onExited removes it.
    var nodes by remember { mutableStateOf(emptyList<NativeMessageNode>()) }
    val messageDefaults = NativeThemeDefaults.componentDefaults.message
    val density = LocalDensity.current
    // A maxVisible above zero wins; otherwise the theme's max is used, and zero or a missing theme
    // value means no limit. Example: maxVisible 0 with a theme max of 3 gives 3.
    val effectiveMax = if (maxVisible > 0) maxVisible else messageDefaults?.max ?: 0
    val exitCleanupMs = 300L
    val activeMessages = remember(messages, effectiveMax) {
        // Example: 5 messages with a limit of 3 keeps the entries at indices 2 to 4.
        if (effectiveMax > 0 && messages.size > effectiveMax) messages.takeLast(effectiveMax) else messages
    }
    // Messages beyond the visible limit are dismissed right away.
    LaunchedEffect(messages, effectiveMax) {
        if (effectiveMax > 0 && messages.size > effectiveMax) {
            // dropLast(effectiveMax) is exactly the part takeLast left out, so with 5 messages and
            // a limit of 3 the first two ids go to onDismiss. Once the caller removes them, the
            // size no longer exceeds the limit and this block does nothing.
            val droppedMessages = messages.dropLast(effectiveMax)
            droppedMessages.forEach { message ->
                onDismiss(message.id)
            }
        }
    }
    // Known nodes are updated, vanished ones switch to Exiting, new ones are appended.
    LaunchedEffect(activeMessages) {
        val incomingById = activeMessages.associateBy { it.id }
        // These ids are captured before the rebuild, so the append step adds only new ids and the
        // existing nodes keep their order.
        val existingIds = nodes.map { it.item.id }.toSet()
        nodes = buildList(nodes.size + activeMessages.size) {
            nodes.forEach { node ->
                val next = incomingById[node.item.id]
                // A message that comes back while its node is Exiting returns to Visible with its
                // latest content.
                if (next != null) add(node.copy(item = next, phase = NativeMessagePhase.Visible))
                else add(
                    when (node.phase) {
                        // Nodes already exiting are kept unchanged rather than copied again.
                        NativeMessagePhase.Exiting -> node
                        else -> node.copy(phase = NativeMessagePhase.Exiting)
                    },
                )
            }
            activeMessages.forEach { message ->
                if (message.id !in existingIds) {
                    add(NativeMessageNode(message, NativeMessagePhase.Visible))
                }
            }
        }
    }
    if (popupLayer) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A node without its own placement falls back to the placement parameter when it is
            // matched to a group.
            NativeMessagePlacementRenderOrder.forEach { groupPlacement ->
                val groupNodes = nodes.filter { node ->
                    (node.item.placement ?: placement) == groupPlacement
                }
                if (groupNodes.isNotEmpty()) {
                    val paddingPx = with(density) { edgePadding.roundToPx() }
                    val topPaddingPx = with(density) { 12.dp.roundToPx() }
                    val bottomPaddingPx = with(density) { 4.dp.roundToPx() }
                    // The provider is remembered by placement and pixel paddings, so it is rebuilt
                    // only when one of them changes. The top and bottom paddings are fixed at 12dp
                    // and 4dp.
                    val positionProvider = remember(groupPlacement, paddingPx, topPaddingPx, bottomPaddingPx) {
                        NativeMessagePopupPositionProvider(
                            groupPlacement,
                            paddingPx,
                            topPaddingPx,
                            bottomPaddingPx,
                        )
                    }
                    // The popup takes no focus and ignores back presses and outside clicks, so
                    // messages leave only through onDismiss or onExited. Turning off clipping lets
                    // the popup extend past the window bounds.
                    Popup(
                        popupPositionProvider = positionProvider,
                        properties = PopupProperties(
                            focusable = false,
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false,
                            clippingEnabled = false,
                        ),
                    ) {
                        NativeMessagePlacementColumn(
                            nodes = groupNodes,
                            groupPlacement = groupPlacement,
                            width = width,
                            durationMillis = messageDefaults?.durationMillis,
                            defaultDurationMillis = defaultDurationMillis,
                            exitCleanupMillis = exitCleanupMs,
                            onDismiss = onDismiss,
                            onExited = { id: Long -> nodes = nodes.filterNot { it.item.id == id } },
                            fillPlacementWidth = false,
                            modifier = Modifier,
                        )
                    }
                }
            }
        }
    } else {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            NativeMessagePlacementRenderOrder.forEach { groupPlacement ->
                val groupNodes = nodes.filter { node ->
                    (node.item.placement ?: placement) == groupPlacement
                }
                if (groupNodes.isNotEmpty()) {
                    // This is remembered without keys, yet it stays correct because it reads and
                    // writes nodes through the state delegate at call time.
                    val dismissMessage = remember {
                        { id: Long -> nodes = nodes.filterNot { it.item.id == id } }
                    }
                    NativeMessagePlacementColumn(
                        nodes = groupNodes,
                        groupPlacement = groupPlacement,
                        width = width,
                        durationMillis = messageDefaults?.durationMillis,
                        defaultDurationMillis = defaultDurationMillis,
                        exitCleanupMillis = exitCleanupMs,
                        onDismiss = onDismiss,
                        onExited = dismissMessage,
                        fillPlacementWidth = false,
                        modifier = Modifier
                            .align(groupPlacement.viewportAlignment())
                            .padding(groupPlacement.viewportPadding(edgePadding)),
                    )
                }
            }
        }
    }
}
