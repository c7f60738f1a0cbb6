/*
 * Wraps the twenty captured inputs of nativeUploadSubmit into a (String?, Boolean) -> Unit taking
 * a uid and a retry flag. Being internal, it can be built anywhere in the module. Its types are
 * looser than those in NativeUploadOpenFileDialog: action, fileList and every callback holder's
 * content are nullable. The mutable state holders, scope and cancelHandlers are shared by
 * reference with the creator.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.theme.NativeLocale

// Callable reference that forwards to the upload's submit action with the captured state.
internal class NativeUploadSubmit(
    private val resolvedDisabled: Boolean,
    private val latestFileList: State<List<NativeUploadFileInfo>>,
    private val operationFileList: MutableState<List<NativeUploadFileInfo>?>,
    private val latestCustomRequest: State<((NativeUploadCustomRequestOptions) -> Unit)?>,
    private val action: String?,
    private val name: String,
    private val method: String,
    private val data: Map<String, String>,
    private val headers: Map<String, String>,
    private val withCredentials: Boolean,
    private val responseType: String,
    private val locale: NativeLocale,
    private val fileList: List<NativeUploadFileInfo>?,
    private val latestOnUpdateFileList: State<((List<NativeUploadFileInfo>) -> Unit)?>,
    private val latestOnChange: State<((NativeUploadChange) -> Unit)?>,
    private val innerFileList: MutableState<List<NativeUploadFileInfo>>,
    private val scope: CoroutineScope,
    private val cancelHandlers: MutableMap<String, () -> Unit>,
    private val latestOnFinish: State<((NativeUploadFinish) -> NativeUploadFileInfo?)?>,
    private val latestOnError: State<((NativeUploadError) -> NativeUploadFileInfo?)?>
) : (String?, Boolean) -> Unit {
    /**
     * uid is nullable and retry is a separate flag. Both come from the caller on each call, while
     * the other twenty values are the ones captured at construction.
     */
    override fun invoke(uid: String?, retry: Boolean) {
        // The captured fields pass in constructor order, with uid and retry appended as the last
        // two arguments.
        nativeUploadSubmit(
            resolvedDisabled,
            latestFileList,
            operationFileList,
            latestCustomRequest,
            action,
            name,
            method,
            data,
            headers,
            withCredentials,
            responseType,
            locale,
            fileList,
            latestOnUpdateFileList,
            latestOnChange,
            innerFileList,
            scope,
            cancelHandlers,
            latestOnFinish,
            latestOnError,
            uid,
            retry
        )
    }
}
