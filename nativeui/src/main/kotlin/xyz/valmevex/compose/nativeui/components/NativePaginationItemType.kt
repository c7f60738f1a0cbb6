/*
 * Kinds of items a pagination control can render.
 */
package xyz.valmevex.compose.nativeui.components

enum class NativePaginationItemType {
    Page,
    FastBackward,
    FastForward,
    Previous,
    Next,
}
