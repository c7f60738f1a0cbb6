/*
 * Selects the theme tone for gradient text; Error and Danger look identical.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeGradientTextType {
    Primary,
    Info,
    Success,
    Warning,
    Error,
    Danger;
}
