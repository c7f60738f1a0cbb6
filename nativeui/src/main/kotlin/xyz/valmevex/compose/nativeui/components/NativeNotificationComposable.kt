/*
 * Shows one notification item, either plainly or through enter and exit animations chosen by
 * placement, and runs an auto-dismiss countdown. The closable and keep-alive flags come from the
 * item first, then the theme's notification defaults, then fixed fallbacks. The `visible` flag
 * drives a transition state, and an effect watching that state fires the enter and leave callbacks
 * once the animation settles. Three countdown effects share `remainingMillis` and
 * `lastCountdownStartedAt`: one resets them, one keeps the unspent time on hover, and one waits
 * and then calls `onClose`. Dismissal only asks the caller through `onClose`, so the caller has to
 * set `visible` to false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
public fun NativeNotification(
    item: NativeNotificationItem,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    placement: NativeNotificationPlacement? = NativeNotificationPlacement.TopRight,
    animateVisibility: Boolean = true,
    onClose: (() -> Unit)? = null,
    onAfterEnter: (() -> Unit)? = null,
    onAfterLeave: (() -> Unit)? = null,
) {
    NativeThemeDefaults.palette
    val notificationTokens = NativeThemeDefaults.semantic.notification
    val notificationDefaults = NativeThemeDefaults.componentDefaults.notification
    val typeTokens = notificationTokensOf(item.type, notificationTokens)
    // With `item.closable` and the theme default both null, the close control is shown (true).
    val resolvedClosable = item.closable ?: notificationDefaults?.closable ?: true
    val resolvedKeepAliveOnHover = item.keepAliveOnHover ?: notificationDefaults?.keepAliveOnHover ?: false
    val transitionState = remember { MutableTransitionState(false) }
    val hoveredState = remember { mutableStateOf(false) }
    var hovered by hoveredState
    // Keyed on `visible` and the duration, so a change to either recreates the state with the full
    // duration.
    var remainingMillis by remember(visible, item.durationMillis) {
        mutableLongStateOf(item.durationMillis ?: 0L)
    }
    // Start time of the current countdown segment; the pause effect subtracts from it to find
    // elapsed time.
    var lastCountdownStartedAt by remember { mutableLongStateOf(0L) }
    var enterStarted by remember { mutableStateOf(false) }
    var leaveStarted by remember { mutableStateOf(false) }
    // The countdown is paused while the pointer rests on a keep-alive notification.
    val keepAliveActive = resolvedKeepAliveOnHover && hovered

    fun requestDismiss() {
        onClose?.invoke()
    }

    LaunchedEffect(visible) {
        if (visible) {
            leaveStarted = false
            enterStarted = true
        } else if (transitionState.currentState || transitionState.targetState) {
            leaveStarted = true
            item.onLeave?.invoke()
        }
        // Set after the flags so the transition watcher sees `enterStarted` or `leaveStarted` when
        // the state moves.
        transitionState.targetState = visible
    }

    LaunchedEffect(transitionState.currentState, transitionState.targetState, transitionState.isIdle) {
        if (
            enterStarted &&
            transitionState.currentState &&
            transitionState.targetState &&
            transitionState.isIdle
        ) {
            enterStarted = false
            item.onAfterEnter?.invoke()
            onAfterEnter?.invoke()
        }
        // The `onAfterLeave` parameter fires on any idle hidden state, including a first
        // composition with `visible` false. The item's own callback fires only after a real leave.
        if (!transitionState.currentState && !transitionState.targetState && transitionState.isIdle) {
            if (leaveStarted) {
                item.onAfterLeave?.invoke()
            }
            leaveStarted = false
            onAfterLeave?.invoke()
        }
    }

    // Restart the countdown whenever the notification is shown or its duration changes.
    LaunchedEffect(visible, item.durationMillis) {
        val duration = item.durationMillis
        if (visible && duration != null && duration > 0L) {
            remainingMillis = duration
            lastCountdownStartedAt = System.currentTimeMillis()
        } else {
            remainingMillis = 0L
            lastCountdownStartedAt = 0L
        }
    }

    // On pause, keep only the time that has not yet elapsed.
    LaunchedEffect(visible, item.durationMillis, keepAliveActive) {
        val duration = item.durationMillis
        if (visible && duration != null && duration > 0L && keepAliveActive) {
            // Example: 5000 ms duration, segment started at t=1000, hover at t=3000, so elapsed is
            // 2000 and 3000 ms remain for when the pointer leaves.
            val elapsed = (System.currentTimeMillis() - lastCountdownStartedAt).coerceAtLeast(0L)
            remainingMillis = (remainingMillis - elapsed).coerceAtLeast(0L)
        }
    }

    // A change in `keepAliveActive` cancels a running `delay`, so hovering stops the timer before
    // it can dismiss.
    LaunchedEffect(visible, item.durationMillis, keepAliveActive, remainingMillis) {
        val duration = item.durationMillis
        if (visible && duration != null && duration > 0L && !keepAliveActive && remainingMillis > 0L) {
            // Each resumed segment gets a new start time, so a later pause subtracts only that
            // segment's time.
            lastCountdownStartedAt = System.currentTimeMillis()
            delay(remainingMillis)
            if (visible) {
                // Hover is read again after waking, because it may have changed during the delay.
                if (!resolvedKeepAliveOnHover || !hovered) {
                    requestDismiss()
                }
            }
        } else {
            if (visible && duration != null && duration > 0L && !keepAliveActive) {
                // A pause that used up all the time dismisses at once when the pointer leaves.
                if (remainingMillis <= 0L) {
                    requestDismiss()
                }
            }
        }
    }

    val content: @Composable () -> Unit = {
        NativeNotificationContent(
            item = item,
            typeTokens = typeTokens,
            notificationTokens = notificationTokens,
            resolvedClosable = resolvedClosable,
            onClose = onClose,
            hovered = hoveredState,
        )
    }

    if (!animateVisibility) {
        // No animation here, so showing and hiding are immediate.
        if (visible) {
            Box(modifier = modifier) {
                content()
            }
        }
        return
    }

    AnimatedVisibility(
        visibleState = transitionState,
        modifier = modifier,
        enter = nativeNotificationEnterTransition(placement ?: NativeNotificationPlacement.TopRight),
        exit = nativeNotificationExitTransition(placement ?: NativeNotificationPlacement.TopRight),
    ) {
        content()
    }
}
