package xyz.valmevex.compose.nativeui.components

import java.io.File

/**
 * 已成功文件的下载菜单参数。
 *
 * @property file 待下载文件。
 * @property suggestedFileName 默认保存文件名。
 * @property chooseSaveFile 保存文件选择器，根据建议文件名返回目标文件；取消时返回 null。
 * @property saveLocalFileAs 把本机文件另存到目标文件，并返回是否成功。
 * @property openFile 打开文件。
 * @property openContainingFolder 打开文件所在目录。
 */
public data class NativeUploadDownloadRequest(
    val file: NativeUploadFileInfo,
    val suggestedFileName: String,
    val chooseSaveFile: (String) -> File?,
    val saveLocalFileAs: (File) -> Boolean,
    val openFile: () -> Unit,
    val openContainingFolder: () -> Unit,
)
