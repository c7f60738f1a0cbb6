/*
 * Choices of modal style; NativeModalReactive reports Card once its item is gone.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeModalPreset {
    None,
    Card,
    Dialog,
    Confirm,
}
