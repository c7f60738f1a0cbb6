/*
 * Renders Double values as decimal text for a number input, either with trailing zeros trimmed or
 * rounded half-up to a fixed count of fraction digits. Rounding is done on digit strings after
 * expanding E notation, so no binary arithmetic touches the fraction.
 */
package xyz.valmevex.compose.nativeui.components

import java.util.Locale

internal const val NATIVE_FIXED_DECIMAL_MAX_PRECISION = 100

internal fun nativeFormatInputNumberValueFallback(value: Double, precision: Int?): String {
    // NaN and infinities come back as their toString text.
    if (!value.isFinite()) return value.toString()
    return if (precision == null) {
        nativeTrimInputNumberZeros(nativePlainInputNumberString(value))
    } else {
        nativeFormatFixedInputNumberFallback(value, precision)
    }
}

/**
 * Rounds by formatting and parsing back; unparsable text leaves the value unrounded.
 */
internal fun nativeRoundInputNumberValueFallback(value: Double, precision: Int): Double {
    if (!value.isFinite()) return value
    return nativeFormatFixedInputNumberFallback(value, precision)
        .toDoubleOrNull()
        ?: value
}

private fun nativeFormatFixedInputNumberFallback(value: Double, precision: Int): String {
    return nativeFormatFixedDecimalValue(value, precision)
}

/**
 * 通过十进制字符串执行小数位舍入。
 */
public fun nativeFormatFixedDecimalValue(value: Double, precision: Int): String {
    if (!value.isFinite()) return value.toString()
    // Precision is clamped to 0..100; a negative one rounds to a whole number.
    val fractionDigitCount = precision.coerceIn(0, NATIVE_FIXED_DECIMAL_MAX_PRECISION)
    val plain = nativePlainInputNumberString(value)
    // -0.0 equals 0.0, so negative zero gets no sign.
    val negative = plain.startsWith('-') && value != 0.0
    val unsigned = plain.removePrefix("-")
    val integerPart = unsigned.substringBefore('.').ifEmpty { "0" }
    val original = unsigned.substringAfter('.', "")
    val kept = original.take(fractionDigitCount).padEnd(fractionDigitCount, '0')
    val next = original.getOrNull(fractionDigitCount)
    // Half-up on the first dropped digit: 1.25 at precision 1 keeps "2" and carries on '5'.
    val carry = next != null && next >= '5'
    val scaledDigitCount = integerPart.length + fractionDigitCount
    // Integer and kept digits increment as one number: 9.96 at precision 1 turns "99" into "100",
    // split below as "10.0".
    val scaledDigits = (if (carry) {
        nativeIncrementInputNumberDigits(integerPart + kept)
    } else {
        integerPart + kept
    }).padStart(scaledDigitCount, '0')
    val integer = if (fractionDigitCount == 0) {
        scaledDigits
    } else {
        scaledDigits.dropLast(fractionDigitCount).ifEmpty { "0" }
    }
    val fraction = if (fractionDigitCount == 0) {
        ""
    } else {
        scaledDigits.takeLast(fractionDigitCount)
    }
    // A negative result of all zeros, like -0.04 at precision 1, drops its sign and gives "0.0".
    val zero = integer.all { it == '0' } && fraction.all { it == '0' }
    val signText = if (negative && !zero) "-" else ""
    return if (fractionDigitCount == 0) {
        signText + integer
    } else {
        signText + integer + "." + fraction
    }
}

private fun nativeIncrementInputNumberDigits(value: String): String {
    val chars = value.toCharArray()
    for (index in chars.indices.reversed()) {
        if (chars[index] != '9') {
            chars[index] = chars[index] + 1
            return chars.concatToString()
        }
        chars[index] = '0'
    }
    // All digits were 9, so "999" becomes "1000".
    return "1" + chars.concatToString()
}

private fun nativePlainInputNumberString(value: Double): String {
    val raw = value.toString()
    if (!raw.contains('E', ignoreCase = true)) return raw
    val normalized = raw.lowercase(Locale.ROOT)
    val exponentParts = normalized.split('e')
    val mantissa = exponentParts.getOrNull(0) ?: return raw
    val exponent = exponentParts.getOrNull(1)?.toIntOrNull() ?: return raw
    val negative = mantissa.startsWith('-')
    val unsigned = mantissa.removePrefix("-")
    val digits = unsigned.replace(".", "")
    val decimalIndex = unsigned.indexOf('.').let { index ->
        if (index < 0) digits.length else index
    }
    // The exponent shifts the point: "1.5E-5" has digits "15", point at 1, target -4, giving
    // "0.000015".
    val targetIndex = decimalIndex + exponent
    val plain = when {
        targetIndex <= 0 -> "0." + "0".repeat(-targetIndex) + digits
        targetIndex >= digits.length -> digits + "0".repeat(targetIndex - digits.length)
        else -> digits.substring(0, targetIndex) + "." + digits.substring(targetIndex)
    }
    return if (negative) "-$plain" else plain
}

private fun nativeTrimInputNumberZeros(value: String): String {
    val trimmed = if (value.contains('.')) {
        // "1.500" becomes "1.5" and "2.0" becomes "2".
        value.trimEnd('0').trimEnd('.').ifEmpty { "0" }
    } else {
        value
    }
    // Negative zero text "-0.0" trims to "-0", reported as "0".
    return if (trimmed == "-0") "0" else trimmed
}
