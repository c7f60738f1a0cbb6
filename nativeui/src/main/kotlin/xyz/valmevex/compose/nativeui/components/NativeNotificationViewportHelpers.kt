/*
 * Helpers for a notification viewport: hover handlers flip a shared hovered flag, a pair of
 * accessors reads and writes a flag recording whether an after-enter step has run, and a
 * composable renders one notification node inside an animated-visibility scope, turning close
 * requests into dismissals by item id.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * Enter and exit write the same MutableState, so composables that read it recompose each time the
 * pointer crosses the viewport edge.
 */
internal fun AwaitPointerEventScope.onHoverEnter(viewportHovered: MutableState<Boolean>, event: PointerEvent) {
    viewportHovered.value = true
}

internal fun AwaitPointerEventScope.onHoverExit(viewportHovered: MutableState<Boolean>, event: PointerEvent) {
    viewportHovered.value = false
}

internal fun getAfterEnterDispatched(afterEnterDispatched: MutableState<Boolean>): Boolean =
    afterEnterDispatched.value

internal fun setAfterEnterDispatched(afterEnterDispatched: MutableState<Boolean>, value: Boolean) {
    afterEnterDispatched.value = value
}

@Composable
internal fun AnimatedVisibilityScope.AnimatedNotificationContent(
    node: NativeNotificationNode,
    placement: NativeNotificationPlacement,
    onDismiss: (Long) -> Unit
) {
    // The close lambda is remembered per node and onDismiss pair and reads node.phase only when
    // invoked, so a node whose phase has changed since composition skips the dismissal.
    NativeNotification(
        item = node.item,
        modifier = Modifier.fillMaxWidth(),
        visible = true,
        placement = placement,
        false,
        onClose = remember(node, onDismiss) {
            {
                // Dismissal is only forwarded while the notification is fully visible.
                if (node.phase == NativeNotificationPhase.Visible) {
                    onDismiss(node.item.id)
                }
            }
        },
    )
}
