/*
 * Six ways to place tab items along the tab bar's axis.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTabsJustifyContent {
    SpaceBetween,
    SpaceAround,
    SpaceEvenly,
    Center,
    Start,
    End
}
