/*
 * Guards a notification item's onAfterEnter behind a caller-held flag and the item's enter
 * transition state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.MutableState

internal fun dispatchAfterEnter(
    itemTransitionState: MutableTransitionState<Boolean>,
    node: NativeNotificationNode,
    afterEnterDispatched: MutableState<Boolean>,
) {
    // Fire onAfterEnter only once, after the enter transition has settled on visible.
    if (
        afterEnterDispatched.value ||
        !itemTransitionState.currentState ||
        !itemTransitionState.targetState ||
        !itemTransitionState.isIdle
    ) {
        return
    }

    // The flag is set before the callback runs, so a repeat call during or after it returns early.
    afterEnterDispatched.value = true
    node.item.onAfterEnter?.invoke()
}
