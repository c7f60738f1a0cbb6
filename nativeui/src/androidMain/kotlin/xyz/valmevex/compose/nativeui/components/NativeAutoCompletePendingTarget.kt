/*
 * Pairs an autocomplete option with its lookup key and node position.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAutoCompletePendingTarget(
    val key: String,
    val option: NativeAutoCompleteOption,
    val nodeIndex: Int
)
