package xyz.valmevex.compose.nativeui.components

/**
 * 输入 IME 的 object 模式对象。
 *
 * 由 `key/value` 两个字段组成。
 */
data class NativeDynamicInputPair(
    val key: String = "",
    val value: String = "",
)
