/*
 * Eight result statuses: four general kinds followed by four numbered Status entries.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeResultStatus {
    Info,
    Success,
    Warning,
    Error,
    Status403,
    Status404,
    Status418,
    Status500
}
