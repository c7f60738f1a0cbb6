/*
 * Pairs the affected tree option, which may be null, with a check action.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeCheckMeta(
    val option: NativeTreeOption?,
    val action: NativeTreeCheckAction,
)
