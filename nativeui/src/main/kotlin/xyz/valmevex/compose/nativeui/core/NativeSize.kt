/*
 * Four size steps, ordered Tiny to Large by declaration.
 */
package xyz.valmevex.compose.nativeui.core

enum class NativeSize {
    Tiny,
    Small,
    Medium,
    Large,
}
