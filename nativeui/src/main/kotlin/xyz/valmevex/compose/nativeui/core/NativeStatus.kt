/*
 * Four status values: Default alongside Success, Warning and Error.
 */
package xyz.valmevex.compose.nativeui.core

enum class NativeStatus {
    Default,
    Success,
    Warning,
    Error,
}
