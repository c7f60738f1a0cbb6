/*
 * Groups a list of autocomplete options under a key and a label as one autocomplete entry.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeAutoCompleteGroupOption(
	val key: String,
	val label: String,
	val children: List<NativeAutoCompleteOption>,
) : NativeAutoCompleteEntry
