package xyz.valmevex.compose.nativeui.components

/** 选择队列中重复文件的处理策略。 */
public enum class NativeUploadDuplicatePolicy {
    /** 允许重复条目存在。 */
    Allow,

    /** 忽略重复选择，保持既有队列条目不变。 */
    Ignore,

    /** 用新选择的文件替换已有的重复条目。 */
    Replace,
}
