/*
 * Offers three scrollbar options: Native, Custom and Hidden.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeLayoutScrollbarMode {
    Native,
    Custom,
    Hidden
}
