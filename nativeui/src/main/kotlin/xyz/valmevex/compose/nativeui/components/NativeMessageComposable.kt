/*
 * Shows a typed message with theme-resolved defaults, an optional auto-close timer and animated
 * enter and exit. A remembered MutableTransitionState is driven by the visible flag in one effect.
 * A second effect watches that state so onAfterLeave runs only after a real exit finishes. A third
 * effect waits the resolved duration and then asks the caller to close through onRequestClose.
 * NativeMessageContent shares hoveredState with this function, so hovering can pause the timer
 * when keep-alive is on.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Message composable: resolves defaults from the theme, keeps the transition and hover
// state, runs the effects that open and close the message, and lays out its content.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
public fun NativeMessage(
    content: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    type: NativeMessageType = NativeMessageType.Info,
    closable: Boolean? = null,
    durationMillis: Long? = null,
    visible: Boolean = true,
    showIcon: Boolean = true,
    keepAliveOnHover: Boolean? = null,
    timestampText: String? = null,
    multiline: Boolean = false,
    maxLines: Int = 2,
    icon: @Composable (() -> Unit)? = null,
    spinProps: NativeMessageSpinProps? = null,
    renderContent: @Composable (ColumnScope.() -> Unit)? = null,
    renderMessage: @Composable ((NativeMessageRenderProps) -> Unit)? = null,
    placement: NativeMessagePlacement = NativeMessagePlacement.Top,
    animateVisibility: Boolean = true,
    onClose: (() -> Unit)? = null,
    onRequestClose: (() -> Unit)? = null,
    onLeave: (() -> Unit)? = null,
    onAfterLeave: (() -> Unit)? = null,
) {
    val colors = NativeThemeDefaults.palette
    val messageTokens = NativeThemeDefaults.semantic.message
    val componentDefaults = NativeThemeDefaults.componentDefaults.message
    // Each setting resolves in order: the explicit argument, then the theme's message component
    // defaults, then a fixed fallback; with closable and componentDefaults both null,
    // resolvedClosable is false.
    val resolvedClosable = closable ?: componentDefaults?.closable ?: false
    val resolvedDuration = durationMillis ?: componentDefaults?.durationMillis ?: NativeMessageDefaultDurationMillis
    val resolvedKeepAlive = keepAliveOnHover ?: componentDefaults?.keepAliveOnHover ?: false
    val tokens = messageTokensOf(
        type = type,
        info = messageTokens.info,
        success = messageTokens.success,
        warning = messageTokens.warning,
        error = messageTokens.error,
    )
    // Loading messages take the palette's primary color instead of the type token's icon color.
    val iconColor = if (type == NativeMessageType.Loading) colors.primary else tokens.icon
    // The state starts hidden, so when the message is first composed with visible true, the first
    // effect moves the target to true and the enter animation plays.
    val transitionState = remember { MutableTransitionState(false) }
    val hoveredState = remember { mutableStateOf(false) }
    // Marks that a real exit is under way, so a message first composed hidden never fires onLeave
    // or onAfterLeave.
    val leaveStartedState = remember { mutableStateOf(false) }
    // Pausing needs both the resolved keep-alive setting and a pointer currently over the message.
    val pauseAutoClose = resolvedKeepAlive && hoveredState.value
    // Bottom placements make the enter and exit animations expand from and shrink toward the
    // bottom edge; all other placements use the top edge.
    val isTopPlacement = remember(placement) { placement.isBottomPlacement().not() }

    LaunchedEffect(visible) {
        if (visible) {
            // Reset leave flag when visible
            leaveStartedState.value = false
        } else if (transitionState.currentState || transitionState.targetState) {
            // Only set flag when actually leaving (currentState or targetState still true)
            leaveStartedState.value = true
            // onLeave runs before the target changes, so the callback comes as the exit animation
            // begins.
            onLeave?.invoke()
        }
        transitionState.targetState = visible
    }

    // Watch for transition completion
    LaunchedEffect(transitionState.currentState, transitionState.targetState, transitionState.isIdle) {
        // Only trigger callback if we started a leave transition
        if (leaveStartedState.value && !transitionState.currentState && !transitionState.targetState && transitionState.isIdle) {
            // The flag is cleared before the callback runs, so a restart of this effect cannot
            // call onAfterLeave twice for one exit.
            leaveStartedState.value = false
            onAfterLeave?.invoke()
        }
    }

    // The timer restarts from zero whenever a key changes; with 3000 ms, hovering at 2000 ms and
    // leaving again waits another full 3000 ms.
    LaunchedEffect(visible, resolvedDuration, pauseAutoClose) {
        // A zero or negative duration turns off auto close.
        if (!visible || resolvedDuration <= 0) return@LaunchedEffect
        if (pauseAutoClose) return@LaunchedEffect
        delay(resolvedDuration)
        // The timer only requests closing; the message hides only once the caller passes visible
        // as false.
        if (visible && !pauseAutoClose) onRequestClose?.invoke()
    }

    // Both the animated and the plain paths use this body; the onRequestClose wrapper lets the
    // content call it even when no handler is given.
    val messageBody: @Composable () -> Unit = {
        // Hover is tracked on the message itself, so keepAliveOnHover pauses the auto close.
        NativeMessageContent(
            renderMessage = renderMessage,
            icon = icon,
            placement = placement,
            messageTokens = messageTokens,
            content = content,
            title = title,
            timestampText = timestampText,
            type = type,
            resolvedIconColor = iconColor,
            showIcon = showIcon,
            spinProps = spinProps ?: NativeMessageSpinProps(),
            resolvedClosable = resolvedClosable,
            multiline = multiline,
            maxLines = maxLines,
            renderContent = renderContent,
            onClose = onClose,
            onRequestClose = { onRequestClose?.invoke() },
            hoveredState = hoveredState,
        )
    }

    if (!animateVisibility) {
        if (visible) {
            // Without animation, the message is simply left out while hidden, and shown centered
            // in a Box while visible.
            Box(modifier = modifier, contentAlignment = Alignment.Center) {
                messageBody()
            }
        }
        return
    }

    // Enter and exit each combine vertical resize, fade and scale, all lasting 300 ms; scaling
    // runs between 0.85 and full size, and clip is off so the scaling body is not cut off during
    // the resize.
    AnimatedVisibility(
        visibleState = transitionState,
        modifier = modifier,
        enter = expandVertically(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = MessageEaseInOut,
                ),
                expandFrom = if (isTopPlacement) Alignment.Top else Alignment.Bottom,
                clip = false,
            ) + fadeIn(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = MessageEaseIn,
                ),
                initialAlpha = 0f,
            ) + scaleIn(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = MessageEaseInOut,
                ),
                initialScale = 0.85f,
                transformOrigin = NativeMessageTransformOrigin,
            ),
        exit = shrinkVertically(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = MessageEaseInOut,
                ),
                shrinkTowards = if (isTopPlacement) Alignment.Top else Alignment.Bottom,
                clip = false,
            ) + fadeOut(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = MessageEaseOut,
                ),
                targetAlpha = 0f,
            ) + scaleOut(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = MessageEaseInOut,
                ),
                targetScale = 0.85f,
                transformOrigin = NativeMessageTransformOrigin,
            ),
    ) {
        // AnimatedVisibility composes the body only while it is shown or still animating out.
        messageBody()
    }
}

// Easing cubic-bezier values
private val MessageEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
/**
 * This accelerating curve is used only by the fade-in.
 */
private val MessageEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)
/**
 * This decelerating curve is used only by the fade-out.
 */
private val MessageEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

/**
 * Scaling is pinned to the top center, so a bottom-placed message still grows from its own top
 * edge.
 */
private val NativeMessageTransformOrigin = TransformOrigin(0.5f, 0f)
