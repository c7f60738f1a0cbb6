package xyz.valmevex.compose.nativeui.components

/** 下载入口支持的文件打开方式。 */
public enum class NativeUploadDownloadMode {
    /** 直接打开文件。 */
    Open,

    /** 另存为本机文件。 */
    SaveAs,
}
