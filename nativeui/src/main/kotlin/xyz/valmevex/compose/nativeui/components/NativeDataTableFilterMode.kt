/*
 * Two-constant enum, Or and And, naming a filter mode.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTableFilterMode {
    Or,
    And
}
