package xyz.valmevex.compose.nativeui.components

/**
 * 动态输入的预设模式。
 *
 * - `Input` 为单值输入。
 * - `Pair` 为 `key/value` 对象输入。
 */
enum class NativeDynamicInputPreset {
    Input,
    /**
     * Pair entries hold a key and a value, both empty by default.
     */
    Pair,
}
