/*
 * The nine toolbar actions that the preview action handler receives and forwards unchanged.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeImageToolbarAction {
    Prev,
    Next,
    RotateCounterclockwise,
    RotateClockwise,
    ResizeToOriginalSize,
    ZoomOut,
    ZoomIn,
    Download,
    Close,
}
