/*
 * Pairs an update action with its option, which may be null.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeSelectUpdateMeta(
    val option: NativeTreeOption?,
    val action: NativeTreeSelectUpdateAction,
)
