/*
 * Says which side the sider sits on: Left or Right.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeLayoutSiderPosition {
    Left,
    Right
}
