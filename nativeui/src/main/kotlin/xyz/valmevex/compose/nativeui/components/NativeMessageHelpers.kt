/*
 * Builds the small pieces of a message view: an icon wrapper that sets the icon's content color, a
 * pair of pointer handlers that toggle a shared hovered flag, and a centered content box. The
 * caller reads the same MutableState the handlers write.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

// Private composable helpers of NativeMessage: the icon slot, the hover handlers and the
// content wrapper.

@Composable
internal fun NativeMessageIconSlot(iconColor: Color, customIcon: @Composable () -> Unit) {
    // Icons that take their tint from LocalContentColor draw in iconColor.
    CompositionLocalProvider(LocalContentColor provides iconColor) {
        customIcon()
    }
}

private fun AwaitPointerEventScope.handleNativeMessageHoverEnter(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    hovered.value = true
}

private fun AwaitPointerEventScope.handleNativeMessageHoverExit(
    hovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    // Pairs with the enter handler, so the flag is true only between enter and exit.
    hovered.value = false
}

/**
 * Its AnimatedVisibilityScope receiver means it can only be called inside an AnimatedVisibility
 * content lambda.
 */
@Composable
private fun AnimatedVisibilityScope.NativeMessageVisibleContent(
    messageContent: @Composable () -> Unit,
) {
    Box(
        contentAlignment = Alignment.Center,
    ) {
        messageContent()
    }
}
