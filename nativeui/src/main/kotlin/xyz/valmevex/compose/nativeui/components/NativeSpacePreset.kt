/*
 * Enumerates three size presets whose declaration order runs from small to large.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeSpacePreset {
    Small,
    Medium,
    Large,
}
