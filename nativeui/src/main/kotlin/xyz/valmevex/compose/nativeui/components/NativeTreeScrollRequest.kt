/*
 * Scroll request whose fields all default to null, so callers set only the targeting they need.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeScrollRequest(
    val key: Any? = null,
    val index: Int? = null,
    val top: Int? = null,
    val position: NativeTreeScrollPosition? = null,
)
