/*
 * Holds year through second plus quarter and week fields from a parsed pattern, each defaulting to
 * null.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeDatePickerParsedPattern(
    val year: Int? = null,
    val month: Int? = null,
    val day: Int? = null,
    val hour: Int? = null,
    val minute: Int? = null,
    val second: Int? = null,
    val quarter: Int? = null,
    val week: Int? = null,
)
