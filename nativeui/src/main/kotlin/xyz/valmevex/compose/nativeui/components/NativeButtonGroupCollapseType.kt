/*
 * Holds six module-internal constants, Default plus five tone names, for collapsing button groups.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeButtonGroupCollapseType {
    Default,
    Primary,
    Info,
    Success,
    Warning,
    Error,
}
