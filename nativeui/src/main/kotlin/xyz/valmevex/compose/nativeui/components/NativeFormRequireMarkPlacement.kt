/*
 * Lists the three positions a form required mark can take.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeFormRequireMarkPlacement {
    Left,
    Right,
    RightHanging,
}
