/*
 * Pairs a select action with its option, which may be null.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeSelectMeta(
    val option: NativeTreeOption?,
    val action: NativeTreeSelectAction,
)
