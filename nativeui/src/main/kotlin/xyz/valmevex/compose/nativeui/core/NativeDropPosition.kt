/*
 * Three placements a NativeDropInfo can report: Before, Inside or After.
 */
package xyz.valmevex.compose.nativeui.core

enum class NativeDropPosition {
    Before,
    Inside,
    After,
}
