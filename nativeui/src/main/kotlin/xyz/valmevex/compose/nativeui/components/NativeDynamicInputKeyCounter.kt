/*
 * Increments a private counter before formatting the key, so the first call on an instance ends in
 * 1, the next in 2.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 为对象模式条目生成递增的唯一 key。
 */
internal class NativeDynamicInputKeyCounter {
    private var value = 0

    fun next(): String {
        value += 1
        return "native-dynamic-input-object-$value"
    }
}
