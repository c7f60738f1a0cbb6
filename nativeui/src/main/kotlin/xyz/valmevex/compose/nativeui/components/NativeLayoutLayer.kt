/*
 * Names four layout regions: Root, Header, Footer and Sider.
 */
package xyz.valmevex.compose.nativeui.components

internal enum class NativeLayoutLayer {
    Root,
    Header,
    Footer,
    Sider
}
