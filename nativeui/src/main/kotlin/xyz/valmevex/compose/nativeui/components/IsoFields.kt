/*
 * Holds the field key that LocalDateTime.get matches to compute ISO week numbers.
 */
package xyz.valmevex.compose.nativeui.components

internal object IsoFields {
    val WEEK_OF_WEEK_BASED_YEAR: String = "weekOfWeekBasedYear"
}
