/*
 * Two preview states for a native input: hover and focus.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeInputPreviewState {
  Hover,
  Focused,
}
