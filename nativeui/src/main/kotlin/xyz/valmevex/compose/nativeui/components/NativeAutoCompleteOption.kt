/*
 * An autocomplete choice whose value defaults to its label and whose disabled flag defaults to
 * false.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeAutoCompleteOption(
    val label: String,
    val value: String = label,
    val disabled: Boolean = false,
) : NativeAutoCompleteEntry
