/*
 * Whether a tab is selected by clicking it or by hovering over it.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTabsTrigger {
    Click,
    Hover
}
