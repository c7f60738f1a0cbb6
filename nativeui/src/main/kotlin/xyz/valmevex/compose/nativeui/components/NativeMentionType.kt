package xyz.valmevex.compose.nativeui.components

/** 提及组件的输入类型。 */
public enum class NativeMentionType {
    /** 单行输入框。 */
    Text,

    /** 多行输入框。 */
    Textarea
}
