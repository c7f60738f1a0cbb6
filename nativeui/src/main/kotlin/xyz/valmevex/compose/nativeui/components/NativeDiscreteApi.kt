/*
 * Groups five host states for use outside composition; includes records which kinds were
 * requested, and has only checks that set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
public class NativeDiscreteApi(
    public val message: NativeMessageHostState,
    public val notification: NativeNotificationHostState,
    public val dialog: NativeDialogHostState,
    public val loadingBar: NativeLoadingBarState,
    public val modal: NativeModalHostState,
    public val includes: Set<NativeDiscreteApiType>,
) {
    public val app: NativeDiscreteApp = NativeDiscreteApp(this)

    public fun has(type: NativeDiscreteApiType): Boolean = type in includes

    /**
     * Clears every host, including those whose type is absent from includes.
     */
    public fun unmount() {
        message.destroyAll()
        notification.destroyAll()
        dialog.destroyAll()
        loadingBar.destroy()
        modal.destroyAll()
    }
}
