/*
 * Offers two choices, Right and Bottom, for where steps content is placed.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeStepsContentPlacement {
    Right,
    Bottom,
}
