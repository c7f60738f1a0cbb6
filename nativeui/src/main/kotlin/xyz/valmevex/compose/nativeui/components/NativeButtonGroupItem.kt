/*
 * Holds one grouped button's collapse type and ghost flag, keyed by identity.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeButtonGroupItem(
    val key: Any,
    val type: NativeButtonGroupCollapseType = NativeButtonGroupCollapseType.Default,
    val ghost: Boolean = false,
)
