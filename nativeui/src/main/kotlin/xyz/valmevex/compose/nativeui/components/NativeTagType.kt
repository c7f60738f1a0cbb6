/*
 * Lists the six public tag kinds, from Default through Error.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeTagType {
    Default,
    Primary,
    Success,
    Info,
    Warning,
    Error,
}
