/*
 * Enumerates five alert kinds, from Default through Error.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * 警告的预设类型。
 */
enum class NativeAlertType {
    Default,
    Info,
    Success,
    Warning,
    Error,
}
