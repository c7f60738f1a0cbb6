/*
 * Names the last command applied to a NativeLoadingBarState.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeLoadingBarAction {
    Idle,
    Start,
    Update,
    Finish,
    Error,
}
