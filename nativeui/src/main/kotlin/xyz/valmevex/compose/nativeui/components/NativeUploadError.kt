package xyz.valmevex.compose.nativeui.components

/**
 * 上传失败事件。
 *
 * @property file 失败对应的文件信息。
 */
public data class NativeUploadError(val file: NativeUploadFileInfo)
