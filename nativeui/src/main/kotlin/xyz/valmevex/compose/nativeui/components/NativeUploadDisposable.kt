/*
 * Serves as the Compose effect's disposal result: when the effect leaves composition, it sets the
 * controller's clear, open, submit and cancel actions to null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * 组合销毁时清理控制器上的命令式句柄。
 *
 * @param controller 控制器实例。
 */
class NativeUploadDisposable(private val controller: NativeUploadController?) : DisposableEffectResult {
    override fun dispose() {
        // With a null controller, dispose does nothing.
        controller?.let {
            it.clearAction = null
            it.openAction = null
            it.submitAction = null
            it.cancelAction = null
        }
    }
}
