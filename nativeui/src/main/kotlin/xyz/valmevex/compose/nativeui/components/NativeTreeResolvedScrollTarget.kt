/*
 * Holds the lazy-list row index and pixel offset to scroll to.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeResolvedScrollTarget(
    val index: Int,
    val offset: Int = 0,
)
