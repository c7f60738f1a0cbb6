/*
 * Enum with two constants, Current and First, and no logic of its own.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativeDataTablePaginationBehaviorOnFilter {
    Current, First
}
