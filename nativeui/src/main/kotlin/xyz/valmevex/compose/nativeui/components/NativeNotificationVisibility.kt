/*
 * Sets the transition's target to shown or hidden; dispatchAfterEnter then waits for it to settle
 * idle on visible.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.MutableTransitionState

internal fun applyVisibilityTarget(
    itemTransitionState: MutableTransitionState<Boolean>,
    isVisible: Boolean,
) {
    itemTransitionState.targetState = isVisible
}
