/*
 * Scroll request; the controller's overloads set either top or position, never both.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeLogScrollOptions(
    val top: Int? = null,
    val position: NativeLogScrollPosition? = null,
    val silent: Boolean = false,
)
