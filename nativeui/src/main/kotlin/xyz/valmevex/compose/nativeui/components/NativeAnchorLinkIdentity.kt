/*
 * Pairs a source label with a value, and data-class equality compares both.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAnchorLinkIdentity(
    val source: String,
    val value: Any,
)
