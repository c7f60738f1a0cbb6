/*
 * Two-constant enum, LeftEnd and RightStart, naming a fixed shadow position.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableFixedShadow {
    LeftEnd,
    RightStart
}
