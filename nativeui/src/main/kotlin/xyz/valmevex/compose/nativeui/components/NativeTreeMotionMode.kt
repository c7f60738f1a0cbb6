package xyz.valmevex.compose.nativeui.components

/**
 * Names the two directions a NativeTreeMotion can run in.
 */
internal enum class NativeTreeMotionMode {
    Expand,
    Collapse
}
