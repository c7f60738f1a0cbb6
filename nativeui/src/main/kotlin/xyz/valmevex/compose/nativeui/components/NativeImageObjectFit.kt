/*
 * Five object-fit modes; their declaration order fixes each constant's ordinal.
 */
package xyz.valmevex.compose.nativeui.components

public enum class NativeImageObjectFit {
    Fill,
    Contain,
    Cover,
    None,
    ScaleDown,
}
