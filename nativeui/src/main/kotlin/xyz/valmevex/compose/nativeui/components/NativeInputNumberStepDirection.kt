package xyz.valmevex.compose.nativeui.components

/**
 * Internal to this module, so callers outside it cannot name a direction.
 */
internal enum class NativeInputNumberStepDirection {
    Add,
    Minus,
}
