/*
 * Names two menu settings: the default value and default expanded keys.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeMenuWatchProp {
    DefaultValue,
    DefaultExpandedKeys,
}
