/*
 * Message kinds; reactive handles report Default once their message is gone.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeMessageType {
    Default,
    Info,
    Success,
    Warning,
    Error,
    Loading,
}
