/*
 * Picks between a caller-supplied message renderer and the default NativeMessageBody, giving both
 * the same hover tracking and close path. Pointer Enter and Exit events write true and false into
 * hoveredState, which the caller owns and can read. Closing always runs the optional onClose
 * before onRequestClose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeMessageTokens

/**
 * Lays out the message box and tracks pointer hover on it.
 *
 * When [renderMessage] is provided, it renders the whole message inside a [Box]
 * aligned by [placement]. Otherwise the default [NativeMessageBody] is used.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeMessageContent(
    renderMessage: (@Composable (NativeMessageRenderProps) -> Unit)?,
    icon: (@Composable () -> Unit)?,
    placement: NativeMessagePlacement,
    messageTokens: NativeMessageTokens,
    content: String,
    title: String?,
    timestampText: String?,
    type: NativeMessageType,
    resolvedIconColor: Color,
    showIcon: Boolean,
    spinProps: NativeMessageSpinProps,
    resolvedClosable: Boolean,
    multiline: Boolean,
    maxLines: Int,
    renderContent: (@Composable ColumnScope.() -> Unit)?,
    onClose: (() -> Unit)?,
    onRequestClose: () -> Unit,
    hoveredState: MutableState<Boolean>,
) {
    // Runs the user callback, then asks the host to close the message.
    fun requestClose() {
        // Skipped when onClose is null, so a message without a user callback still closes.
        onClose?.invoke()
        // onRequestClose is non-nullable, so it runs on every close request, with or without
        // onClose.
        onRequestClose()
    }

    if (renderMessage != null) {
        // Stays null when no icon is given, so the render props tell the custom renderer there is
        // no icon.
        val renderPropsIcon: (@Composable () -> Unit)? = icon?.let { customIcon ->
            @Composable {
                // Providing resolvedIconColor as LocalContentColor lets a custom icon that uses
                // the default tint, such as a Material3 Icon, take the type's color without the
                // caller passing it.
                CompositionLocalProvider(LocalContentColor provides resolvedIconColor) {
                    customIcon()
                }
            }
        }
        // The hover handlers are remembered without keys, so they keep writing to the first
        // hoveredState passed in; callers should pass the same state object on every
        // recomposition.
        Box(
            modifier = Modifier
                .onPointerEvent(
                    PointerEventType.Enter,
                    onEvent = remember { { hoveredState.value = true } },
                )
                .onPointerEvent(
                    PointerEventType.Exit,
                    onEvent = remember { { hoveredState.value = false } },
                ),
            contentAlignment = placement.messageBoxAlignment(),
        ) {
            // Only content, type, closable, showIcon, icon and the close action reach a custom
            // renderer. Keying the remembered close reference on both callbacks gives the renderer
            // a stable function until either callback changes.
            renderMessage(
                NativeMessageRenderProps(
                    content,
                    type,
                    resolvedClosable,
                    showIcon,
                    renderPropsIcon,
                    remember(onClose, onRequestClose) { ::requestClose },
                ),
            )
        }
    } else {
        // Title, timestamp, spin props, multiline, maxLines, renderContent and the close icon
        // colors from messageTokens are used only on this default path.
        NativeMessageBody(
            content,
            title,
            timestampText,
            type,
            resolvedIconColor,
            messageTokens.closeIcon,
            messageTokens.closeIconHover,
            showIcon,
            icon,
            spinProps,
            resolvedClosable,
            multiline,
            maxLines,
            renderContent,
            remember(onClose, onRequestClose) { ::requestClose },
            Modifier
                .onPointerEvent(
                    PointerEventType.Enter,
                    onEvent = remember { { hoveredState.value = true } },
                )
                .onPointerEvent(
                    PointerEventType.Exit,
                    onEvent = remember { { hoveredState.value = false } },
                ),
        )
    }
}
