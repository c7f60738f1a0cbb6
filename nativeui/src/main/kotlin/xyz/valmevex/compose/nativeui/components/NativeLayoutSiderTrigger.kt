/*
 * Offers three sider trigger styles: None, Bar and ArrowCircle.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeLayoutSiderTrigger {
    None,
    Bar,
    ArrowCircle
}
