/*
 * Three display modes that a dialog can be set to use.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDialogMode { InWindow, ComposeNative, ScreenCentered }
