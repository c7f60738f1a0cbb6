/*
 * Sets whether the progress indicator is placed outside or inside.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeProgressIndicatorPlacement {
    Outside,
    Inside,
}
