/*
 * Five progress statuses: Default, plus Success, Error, Warning and Info.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeProgressStatus {
    Default,
    Success,
    Error,
    Warning,
    Info,
}
