package xyz.valmevex.compose.nativeui.components

/**
 * Private to this file, so only code here can name a direction.
 */
private enum class NativeInputNumberStepDirection {
    Add,
    Minus,
}
