/*
 * Four progress shapes: line, circle, multiple circles or dashboard.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeProgressType {
    Line,
    Circle,
    MultipleCircle,
    Dashboard,
}
