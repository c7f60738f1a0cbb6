/*
 * Computes where a notification sits and how it is padded from its placement, draws its surface
 * and icon, and handles closing. NativeNotificationContent gives the surface a close action and
 * keeps the caller's hover state up to date. Closing goes through requestClose: the item's
 * onBeforeClose can stop it, then the item's onClose runs, then the caller's onClose. The icon
 * helper shows the item's own icon in the state's color, or a type glyph otherwise.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeNotificationTokens
import xyz.valmevex.compose.nativeui.theme.NativeNotificationTypeTokens

/**
 * True only for Bottom, BottomLeft and BottomRight. Every other placement is treated as a top
 * placement by the padding below.
 */
internal fun NativeNotificationPlacement.isBottomPlacement(): Boolean {
    return this == NativeNotificationPlacement.Bottom ||
        this == NativeNotificationPlacement.BottomLeft ||
        this == NativeNotificationPlacement.BottomRight
}

/**
 * Only Top and Bottom count as centered. The corner placements do not.
 */
internal fun NativeNotificationPlacement.isCenterPlacement(): Boolean {
    return this == NativeNotificationPlacement.Top || this == NativeNotificationPlacement.Bottom
}

/**
 * For example, TopLeft with a 16.dp gap gives start 16, top 12, end 0 and bottom 0. BottomRight
 * gives end 16 and bottom 12. Top and Bottom get no horizontal padding.
 */
internal fun NativeNotificationPlacement.notificationViewportPadding(horizontalGap: Dp): PaddingValues {
    return PaddingValues(
        start = if (this == NativeNotificationPlacement.TopLeft || this == NativeNotificationPlacement.BottomLeft) {
            horizontalGap
        } else {
            0.dp
        },
        top = if (isBottomPlacement()) 0.dp else 12.dp,
        end = if (this == NativeNotificationPlacement.TopRight || this == NativeNotificationPlacement.BottomRight) {
            horizontalGap
        } else {
            0.dp
        },
        bottom = if (isBottomPlacement()) 12.dp else 0.dp
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeNotificationContent(
    item: NativeNotificationItem,
    typeTokens: NativeNotificationTypeTokens,
    notificationTokens: NativeNotificationTokens,
    resolvedClosable: Boolean,
    onClose: (() -> Unit)?,
    hovered: MutableState<Boolean>
) {
    // The lambda is remembered with item and onClose as keys, so the surface gets the same close
    // action until one of them changes.
    val closeAction: () -> Unit = remember(item, onClose) { { requestClose(item, onClose) } }

    NativeNotificationSurface(
        item,
        typeTokens,
        notificationTokens.closeIcon,
        notificationTokens.closeIconHover,
        resolvedClosable,
        closeAction,
        Modifier
            .onPointerEvent(PointerEventType.Enter) { hovered.value = true }
            .onPointerEvent(PointerEventType.Exit) { hovered.value = false }
    )
}

@Composable
private fun AnimatedVisibilityScope.NativeNotificationAnimatedContent(
    notificationContent: @Composable () -> Unit
) {
    notificationContent()
}

private fun requestDismiss(onClose: (() -> Unit)?) {
    onClose?.invoke()
}

// An onBeforeClose returning false cancels the close.
internal fun requestClose(item: NativeNotificationItem, onClose: (() -> Unit)?) {
    // If there is no hook, the result is null rather than false, so the close goes ahead. The
    // item's onClose always runs before the caller's.
    if (item.onBeforeClose?.invoke() == false) return
    item.onClose?.invoke()
    requestDismiss(onClose)
}

@Composable
internal fun NativeNotificationSurfaceIcon(
    item: NativeNotificationItem,
    iconState: NativeNotificationIconState,
) {
    // The custom icon is used only when the state allows it and item.icon is present. Otherwise
    // the glyph for the type is drawn.
    if (iconState.hasCustomIcon && item.icon != null) {
        // Providing LocalContentColor makes the custom icon take the state's color.
        CompositionLocalProvider(LocalContentColor provides iconState.color) {
            item.icon()
        }
    } else {
        NativeNotificationGlyph(
            iconState.type,
            iconState.color
        )
    }
}
