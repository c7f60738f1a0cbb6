/*
 * Enumerates five object-fit modes an avatar can take.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeAvatarObjectFit {
    Fill,
    Contain,
    Cover,
    None,
    ScaleDown,
}
