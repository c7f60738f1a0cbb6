/*
 * Public phase of the bar, set by NativeLoadingBarState commands.
 */
package xyz.valmevex.compose.nativeui.components

/** [NativeLoadingBarState] 内部维护的当前状态。 */
public enum class NativeLoadingBarStatus {
    Idle,
    Starting,
    Finishing,
    Error,
}
