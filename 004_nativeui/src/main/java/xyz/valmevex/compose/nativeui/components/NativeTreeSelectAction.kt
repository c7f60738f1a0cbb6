package xyz.valmevex.compose.nativeui.components

/**
 * The two directions a selection change can take.
 */
internal enum class NativeTreeSelectAction {
    Select,
    Unselect,
}
