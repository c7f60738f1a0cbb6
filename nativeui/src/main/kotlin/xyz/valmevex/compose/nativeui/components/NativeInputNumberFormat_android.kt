/*
 * Android entry points for number-input formatting and rounding, both delegating straight to the
 * string-based fallback routines.
 */
package xyz.valmevex.compose.nativeui.components

internal fun nativeFormatInputNumberValue(value: Double, precision: Int?): String {
    return nativeFormatInputNumberValueFallback(value, precision)
}

internal fun nativeRoundInputNumberValue(value: Double, precision: Int): Double {
    return nativeRoundInputNumberValueFallback(value, precision)
}
