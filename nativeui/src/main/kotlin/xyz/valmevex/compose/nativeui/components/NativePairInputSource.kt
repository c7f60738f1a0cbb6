/*
 * Names which part of a paired input raised a callback.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 双值输入框回调来源。
 */
enum class NativePairInputSource {
    Start,
    End,
    Clear,
}
