/*
 * Exposes the library version as compile-time constants in a full and a short display form.
 */
package xyz.valmevex.compose.nativeui.core

/**
 * ComposeNativeUI 版本信息。
 */
object NativeUiVersion {
    const val VERSION: String = "0.1.0"
    const val DISPLAY_VERSION: String = "v0.1"
}
