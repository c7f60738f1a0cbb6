/*
 * Bundles five overlay states (message, notification, dialog, loading bar, modal) into one api and
 * draws the enabled ones above app content. createNativeDiscreteApi builds fresh states, and
 * rememberNativeDiscreteApi keeps one instance across recompositions. NativeDiscreteHost draws
 * content first and then each enabled layer in a fixed order, so later layers draw over earlier
 * ones in the Box. Dismiss and close callbacks call the matching state's destroy, which removes
 * the entry and hides it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.theme.NativeConfig
import xyz.valmevex.compose.nativeui.theme.NativeConfigProvider

/**
 * All five states are created whatever includes holds; includes is only stored, copied by toSet so
 * later edits to a mutable caller set do not reach the api.
 */
fun createNativeDiscreteApi(
    includes: Set<NativeDiscreteApiType> = NativeDiscreteApiType.All,
): NativeDiscreteApi =
    NativeDiscreteApi(
        NativeMessageHostState(),
        NativeNotificationHostState(),
        NativeDialogHostState(),
        NativeLoadingBarState(),
        NativeModalHostState(),
        includes.toSet(),
    )

@Composable
fun rememberNativeDiscreteApi(
    includes: Set<NativeDiscreteApiType> = NativeDiscreteApiType.All,
): NativeDiscreteApi = remember(includes) {
    // A different includes set gives a new api whose states start empty, so items queued on the
    // old api are no longer drawn.
    createNativeDiscreteApi(includes)
}

/** 一次性托管消息、通知、加载条、对话框和模态。 */
@Composable
fun NativeDiscreteHost(
    api: NativeDiscreteApi,
    modifier: Modifier = Modifier,
    config: NativeConfig? = null,
    messagePlacement: NativeMessagePlacement = NativeMessagePlacement.Top,
    notificationPlacement: NativeNotificationPlacement = NativeNotificationPlacement.TopRight,
    loadingBarModifier: Modifier = Modifier,
    loadingBarStyle: NativeLoadingBarStyle = NativeLoadingBarStyle(),
    content: @Composable BoxScope.() -> Unit,
) {
    val hostContent = @Composable {
        Box(modifier = modifier.fillMaxSize()) {
            content()
            // Each layer appears only when api.has reports its type.
            if (api.has(NativeDiscreteApiType.Message)) {
                NativeMessageViewport(
                    messages = api.message.items,
                    onDismiss = remember(api.message) { api.message::destroy },
                    placement = messagePlacement,
                )
            }
            if (api.has(NativeDiscreteApiType.Notification)) {
                NativeNotificationViewport(
                    items = api.notification.items,
                    onDismiss = remember(api.notification) { api.notification::destroy },
                    placement = notificationPlacement,
                )
            }
            if (api.has(NativeDiscreteApiType.LoadingBar)) {
                NativeLoadingBarHost(state = api.loadingBar, modifier = loadingBarModifier, style = loadingBarStyle)
            }
            if (api.has(NativeDiscreteApiType.Dialog)) {
                // Every queued dialog item gets its own always-open NativeDialog. Confirm, cancel
                // or dismiss runs the item's callback, if any, and then destroys it by id.
                // Dismissal reuses onCancel.
                api.dialog.items.forEach { item ->
                    NativeDialog(
                        open = true,
                        title = item.title,
                        content = item.content,
                        onConfirm = {
                            item.onConfirm?.invoke()
                            api.dialog.destroy(item.id)
                        },
                        onCancel = {
                            item.onCancel?.invoke()
                            api.dialog.destroy(item.id)
                        },
                        onDismiss = {
                            item.onCancel?.invoke()
                            api.dialog.destroy(item.id)
                        },
                        confirmText = item.confirmText,
                        cancelText = item.cancelText,
                        closable = item.closable,
                        closeOnEsc = item.closeOnEsc,
                        closeOnClickOutside = item.closeOnClickOutside,
                    )
                }
            }
            if (api.has(NativeDiscreteApiType.Modal)) {
                NativeModalHost(api.modal)
            }
        }
    }
    // With no config, the host adds no provider and uses whatever config is already in scope.
    if (config == null) hostContent() else NativeConfigProvider(config, hostContent)
}
