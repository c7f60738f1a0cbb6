/*
 * Lays out the notification stack inside a constraint-aware box, capping its height, animating
 * each node in or out from its phase, and showing a scrollbar while hovered. The shared nodes
 * state supplies the list; each node is keyed by its item id, so its transition state and one-shot
 * flag stay tied to that notification. Pointer enter and exit events update viewportHovered, which
 * the scrollbar reads. The condition "scrollable and not a center placement" gates the height cap,
 * the scroll modifier and the scrollbar together.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// Content of the notification viewport: a box that holds a column of notifications
// and an optional scrollbar.

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun BoxWithConstraintsScope.NativeNotificationViewportContent(
    viewportMaxHeight: Dp,
    viewportAlignment: Alignment,
    placement: NativeNotificationPlacement,
    viewportPadding: Dp,
    contentWidth: Dp,
    scrollable: Boolean,
    viewportHovered: MutableState<Boolean>,
    viewportScrollState: ScrollState,
    nodes: MutableState<List<NativeNotificationNode>>,
    exitCleanupMillis: Long,
    onDismiss: (Long) -> Unit,
) {
    // maxHeight comes from the BoxWithConstraints scope and is infinite under an unbounded parent,
    // so 560dp stands in to keep the height cap finite.
    val availableMaxHeight = if (maxHeight == Dp.Infinity) {
        560.dp
    } else {
        maxHeight
    }
    // An unspecified request takes the available height; otherwise the smaller wins, e.g. 800dp
    // requested in a 600dp parent gives 600dp.
    val resolvedMaxHeight = if (viewportMaxHeight == Dp.Unspecified) {
        availableMaxHeight
    } else {
        minOf(viewportMaxHeight, availableMaxHeight)
    }

    // The width is the content width plus the horizontal inset on each side.
    Box(
        modifier = Modifier
            .align(viewportAlignment)
            .padding(placement.notificationViewportPadding(viewportPadding))
            .width(contentWidth + NativeNotificationHorizontalInset * 2)
            .then(
                if (scrollable && !placement.isCenterPlacement()) {
                    // Without scrolling, the box has no height cap and grows with its content.
                    Modifier.heightIn(max = resolvedMaxHeight)
                } else {
                    Modifier
                },
            )
            .onPointerEvent(PointerEventType.Enter) {
                // The hover flag set here is what makes the scrollbar appear.
                onHoverEnter(viewportHovered, it)
            }
            .onPointerEvent(PointerEventType.Exit) {
                onHoverExit(viewportHovered, it)
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (scrollable && !placement.isCenterPlacement()) {
                        // The 8dp end padding leaves room for the scrollbar, which is drawn over
                        // the column at the end edge.
                        Modifier
                            .verticalScroll(viewportScrollState)
                            .padding(end = 8.dp)
                    } else {
                        Modifier
                    },
                ),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Reading the state value during composition makes the column recompose whenever the
            // list changes.
            val orderedNodes = nodes.value
            orderedNodes.forEach { node ->
                key(node.item.id) {
                    // Every phase except Visible counts as hidden and drives the exit animation.
                    val visible = node.phase == NativeNotificationPhase.Visible
                    // The initial false state lets a new node play its enter animation once the
                    // effect below sets the target to true.
                    val visibilityState = remember {
                        MutableTransitionState(false)
                    }
                    // The flag is remembered per item id, so it lives as long as this
                    // notification's slot.
                    val afterEnterDispatched = remember(node.item.id) { mutableStateOf(false) }
                    // This effect restarts only when the phase flips between visible and not
                    // visible.
                    LaunchedEffect(visible) {
                        // 跟踪可见状态
                        visibilityState.targetState = visible
                    }
                    // Keying on the current state, target state and idle flag reruns the dispatch
                    // at each step of the transition, including when it settles.
                    LaunchedEffect(
                        visibilityState.currentState,
                        visibilityState.targetState,
                        visibilityState.isIdle,
                    ) {
                        // 同步结束回调
                        dispatchAfterEnter(
                            itemTransitionState = visibilityState,
                            node = node,
                            afterEnterDispatched = afterEnterDispatched,
                        )
                    }
                    // This effect restarts on every phase change and gets the shared list state
                    // along with the cleanup delay.
                    LaunchedEffect(node.phase, node.item.id) {
                        runExitCleanup(node, exitCleanupMillis, nodes)
                    }

                    // 入场与出场过渡动画
                    val enterTransition = nativeNotificationEnterTransition(placement)
                    // Both transitions depend only on placement, so every node in a viewport
                    // animates from the same direction.
                    val exitTransition = nativeNotificationExitTransition(placement)
                    // Driven by visibilityState, the content stays composed while the exit
                    // animation runs.
                    AnimatedVisibility(
                        visibleState = visibilityState,
                        modifier = Modifier.fillMaxWidth(),
                        enter = enterTransition,
                        exit = exitTransition,
                    ) {
                        AnimatedNotificationContent(
                            node = node,
                            placement = placement,
                            onDismiss = onDismiss,
                        )
                    }
                }
            }
        }

        // The scrollbar only appears under the same condition that makes the column scroll.
        if (scrollable && !placement.isCenterPlacement()) {
            // Visibility follows the hover flag, so the scrollbar shows only while the pointer is
            // over the viewport.
            NativeScrollStateVerticalScrollbar(
                state = viewportScrollState,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .padding(vertical = 2.dp),
                visible = viewportHovered.value,
            )
        }
    }
}
