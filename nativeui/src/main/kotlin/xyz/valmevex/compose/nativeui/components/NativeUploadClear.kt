/*
 * Bundles the eight inputs of nativeUploadClear into a no-argument () -> Unit, so a clear action
 * can be wired up without its caller knowing any upload state. The holder objects and the handler
 * map are shared by reference. fileList and locale are fixed when the object is built.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import xyz.valmevex.compose.nativeui.theme.NativeLocale

// Callable reference that forwards to the upload's clear action with the captured state.
private class NativeUploadClear(
    private val fileList: List<NativeUploadFileInfo>,
    private val latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    private val cancelHandlers: MutableMap<String, () -> Unit>,
    private val latestFileList: State<List<NativeUploadFileInfo>>,
    private val operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    private val locale: NativeLocale,
    private val latestOnChange: State<(NativeUploadChange) -> Unit>,
    private val innerFileList: MutableState<List<NativeUploadFileInfo>>
) : () -> Unit {
    override fun invoke() {
        // All eight fields pass in constructor order, one for one, and the call adds nothing of
        // its own.
        nativeUploadClear(
            fileList,
            latestOnUpdateFileList,
            cancelHandlers,
            latestFileList,
            operationFileList,
            locale,
            latestOnChange,
            innerFileList
        )
    }
}
