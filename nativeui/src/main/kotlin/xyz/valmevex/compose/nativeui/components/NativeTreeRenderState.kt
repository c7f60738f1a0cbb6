/*
 * Per-row rendering data that pairs an option with its checked and selected flags.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeTreeRenderState(
    val option: NativeTreeOption,
    val checked: Boolean,
    val selected: Boolean,
)
