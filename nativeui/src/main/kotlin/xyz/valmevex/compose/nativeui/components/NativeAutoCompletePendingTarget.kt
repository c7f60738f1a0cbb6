/*
 * Pairs an autocomplete option with the string key that identifies it.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeAutoCompletePendingTarget(
    val key: String,
    val option: NativeAutoCompleteOption,
)
