package xyz.valmevex.compose.nativeui.components

/**
 * 自定义上传请求所需的全部参数。
 *
 * @property file 待上传的文件元数据。
 * @property action 上传地址，可为 null。
 * @property name 表单上传时使用的字段名。
 * @property method 请求方法。
 * @property data 随请求附带的业务字段。
 * @property headers 随请求附带的请求头。
 * @property withCredentials 是否透传凭据语义给宿主请求层使用。
 * @property responseType 响应数据类型。
 * @property onProgress 接收请求上传进度。
 * @property onProgressDetail 接收详细的传输进度，缺省时忽略。
 * @property onFinish 请求成功完成后调用。
 * @property onError 请求失败后调用。
 * @property onErrorMessage 接收请求失败说明，缺省时调用 [onError]。
 * @property registerCancel 登记取消请求的回调，缺省时忽略。
 */
public data class NativeUploadCustomRequestOptions(
    val file: NativeUploadFileInfo,
    val action: String?,
    val name: String,
    val method: String,
    val data: Map<String, String>,
    val headers: Map<String, String>,
    val withCredentials: Boolean,
    val responseType: String,
    val onProgress: (Int) -> Unit,
    val onProgressDetail: (NativeUploadTransferProgress) -> Unit = {},
    val onFinish: () -> Unit,
    val onError: () -> Unit,
    val onErrorMessage: (String) -> Unit = { onError() },
    val registerCancel: (() -> Unit) -> Unit = {},
)
