/*
 * Lists the six kinds a notification can have, with Default as the fallback.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeNotificationType {
    Default,
    Info,
    Success,
    Warning,
    Error,
    Loading,
}
