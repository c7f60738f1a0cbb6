/*
 * Bundles the eight values that nativeUploadCancelFile needs besides a uid into an object of type
 * (String) -> Unit, so callers can cancel a single file by passing only its uid. The State and
 * MutableState fields and cancelHandlers are held by reference and shared with whoever built this
 * object. The file list and locale stay fixed from construction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import xyz.valmevex.compose.nativeui.theme.NativeLocale

// Callable reference that forwards to the upload's cancel action for a single file.
private class NativeUploadCancelFile(
    private val cancelHandlers: MutableMap<String, () -> Unit>,
    private val latestFileList: State<List<NativeUploadFileInfo>>,
    private val operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    private val locale: NativeLocale,
    private val fileList: List<NativeUploadFileInfo>,
    private val latestOnUpdateFileList: State<(List<NativeUploadFileInfo>) -> Unit>,
    private val latestOnChange: State<(NativeUploadChange) -> Unit>,
    private val innerFileList: MutableState<List<NativeUploadFileInfo>>
) : (String) -> Unit {
    override fun invoke(uid: String) {
        // The captured fields pass in constructor order with uid appended last, so any change to
        // either parameter list must keep this call in step.
        nativeUploadCancelFile(
            cancelHandlers,
            latestFileList,
            operationFileList,
            locale,
            fileList,
            latestOnUpdateFileList,
            latestOnChange,
            innerFileList,
            uid
        )
    }
}
