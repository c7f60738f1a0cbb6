package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect 的 `onDispose` lambda：释放 controller 注册。 */
private class NativeCascaderDisposer(
    private val controller: NativeCascaderController?,
    private val actions: NativeCascaderControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        // With no controller, nothing was installed to undo, so disposal does nothing.
        controller?.let { uninstall(it, actions) }
    }
}
