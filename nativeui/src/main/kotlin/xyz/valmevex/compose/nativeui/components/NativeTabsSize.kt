/*
 * Three tab size steps: small, medium and large.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeTabsSize {
    Small,
    Medium,
    Large
}
