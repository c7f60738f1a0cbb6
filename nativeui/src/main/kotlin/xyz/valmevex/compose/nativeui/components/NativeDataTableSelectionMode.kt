/*
 * Enum with two constants naming a selection mode: Multiple or Single.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableSelectionMode {
    Multiple, Single
}
