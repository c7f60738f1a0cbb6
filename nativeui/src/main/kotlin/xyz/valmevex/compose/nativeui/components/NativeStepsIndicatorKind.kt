/*
 * Names the four kinds of step indicator and is visible only inside this module.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeStepsIndicatorKind {
    Index,
    Custom,
    Finish,
    Error,
}
