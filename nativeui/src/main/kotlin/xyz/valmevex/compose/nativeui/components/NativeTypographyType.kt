/*
 * Enumerates the six typography types a caller can pick, from Default to Error.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTypographyType {
    Default,
    Primary,
    Info,
    Success,
    Warning,
    Error,
}
