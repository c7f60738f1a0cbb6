/*
 * Offers two sider collapse options: Transform and Width.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeLayoutSiderCollapseMode {
    Transform,
    Width
}
